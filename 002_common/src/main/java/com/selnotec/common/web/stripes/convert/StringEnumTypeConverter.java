/*
 * Converts a request parameter to the StringEnum constant of the target enum class whose
 * getValue() equals it. When no constant matches, it returns null and adds the error
 * converter.enum/notAnEnumeratedValue.
 */
package com.selnotec.common.web.stripes.convert;

import com.selnotec.common.type.enums.StringEnum;

import java.util.Collection;
import java.util.Locale;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringEnumTypeConverter
  implements TypeConverter<StringEnum>
{
  private static final Logger log = LoggerFactory.getLogger( StringEnumTypeConverter.class );

  public StringEnum convert( String value,
      Class<? extends StringEnum> typeClass,
      Collection<ValidationError> errors )
  {
    try
    {
      StringEnum result = null;

      // Matching is exact and case-sensitive: with a constant valued "A", the inputs "a" and " A"
      // find nothing. The first matching constant wins. typeClass must be an enum class, because
      // getEnumConstants() returns null otherwise.
      for ( StringEnum item : typeClass.getEnumConstants() )
      {
        // The constant's value is the receiver, so a null request value matches no constant as
        // long as the constants' values are non-null.
        if ( item.getValue().equals( value ) )
        {
          result = item;
          break;
        }
      }

      if ( result == null )
      {
        if ( log.isWarnEnabled() )
        {
          log.warn( "Error converting string value: {} to item.", value, typeClass.getSimpleName() );
        }

        errors.add( new ScopedLocalizableError( "converter.enum", "notAnEnumeratedValue" ) );
        return null;
      }

      if ( log.isDebugEnabled() )
      {
        log.debug( "Converted string value: {} to {}: {}",
            new Object[]{value, typeClass.getSimpleName(), result} );
      }

      return result;
    }
    catch ( NumberFormatException e )
    {
      if ( log.isWarnEnabled() )
      {
        log.warn( "Error converting string value: " + value + " to " + typeClass.getSimpleName(), e );
      }

      errors.add( new ScopedLocalizableError( "converter.enum", "notAnEnumeratedValue" ) );
      return null;
    }
  }

  public void setLocale( Locale locale )
  {
  }
}
