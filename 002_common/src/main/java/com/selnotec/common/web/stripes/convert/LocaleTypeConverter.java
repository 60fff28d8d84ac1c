package com.selnotec.common.web.stripes.convert;

import java.util.Collection;
import java.util.Locale;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converter that converts a String value to a {@link java.util.Locale}.
 * <p/>
 * The converter expects the string to be in a form <code> ${ISO_Language_Code}_${ISO_Country_Code}</code>,
 * i.e., language name followed by underscore and country code.
 */
public class LocaleTypeConverter
  implements TypeConverter<Locale>
{
  private static final Logger log = LoggerFactory.getLogger( LocaleTypeConverter.class );

  public Locale convert( String value,
      Class<? extends Locale> typeClass,
      Collection<ValidationError> errors )
  {
    Locale result = null;

    for ( Locale locale : Locale.getAvailableLocales() )
    {
      if ( locale.toString().equals( value ) )
      {
        result = locale;
        break;
      }
    }

    if ( result == null )
    {
      if ( log.isWarnEnabled() )
      {
        log.warn( "Error converting string value: {} to item.", value, typeClass.getSimpleName() );
      }

      errors.add( new ScopedLocalizableError( "converter.locale", "invalidValue" ) );
    }
    else
    {
      if ( log.isDebugEnabled() )
      {
        log.debug( "Converted string value: {} to {}: {}",
            new Object[]{value, typeClass.getSimpleName(), result} );
      }
    }

    return result;
  }


  public void setLocale( Locale locale )
  {
  }
}
