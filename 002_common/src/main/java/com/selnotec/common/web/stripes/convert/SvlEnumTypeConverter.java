/*
 * Converts a request string into the SvlEnum constant of the target enum class whose getValue()
 * equals the string's integer value. The string is parsed first, then the class's constants are
 * scanned in declaration order. A failed parse and a missing match both add the same
 * "converter.enum"/"notAnEnumeratedValue" error and return null.
 */
package com.selnotec.common.web.stripes.convert;

import com.selnotec.common.type.enums.SvlEnum;

import java.util.Collection;
import java.util.Locale;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SvlEnumTypeConverter
  implements TypeConverter<SvlEnum>
{
  private static final Logger log = LoggerFactory.getLogger( SvlEnumTypeConverter.class );

  // ----------------------------------------------------------------------------------------------------
  // TypeConverter implementation
  // ----------------------------------------------------------------------------------------------------

  @Override
  @SuppressWarnings( "unchecked" )
  public SvlEnum convert( String value, Class<? extends SvlEnum> typeClass, Collection<ValidationError> errors )
  {
    try
    {
      // Only base-10 integers pass: "3" gives 3, while "abc", "" or null make parseInt throw
      // NumberFormatException, which is handled below.
      int intVal = Integer.parseInt( value );

      SvlEnum enumItem = null;
      for ( SvlEnum item : typeClass.getEnumConstants() )
      {
        // The first matching constant wins, so if two constants share a value, the earlier one in
        // declaration order is returned.
        if ( item.getValue() == intVal )
        {
          enumItem = item;
          break;
        }
      }

      // Example: "7" parses, but if no constant has value 7, enumItem stays null, an error is
      // added and null is returned.
      if ( enumItem == null )
      {
        if ( log.isWarnEnabled() )
        {
          log.warn( "Error converting string value: " + value + " to " + typeClass.getSimpleName() );
        }

        errors.add( new ScopedLocalizableError( "converter.enum", "notAnEnumeratedValue" ) );
      }
      else
      {
        if ( log.isDebugEnabled() )
        {
          log.debug( "Converted string value: {} to {}: {}", value, typeClass.getSimpleName(), enumItem );
        }
      }

      return enumItem;
    }
    catch ( NumberFormatException exc )
    {
      if ( log.isWarnEnabled() )
      {
        log.warn( "Error converting string value: " + value + " to " + typeClass.getSimpleName(), exc );
      }

      errors.add( new ScopedLocalizableError( "converter.enum", "notAnEnumeratedValue" ) );
      return null;
    }
  }

  /**
   * Locale plays no part, since the parsing is purely numeric.
   */
  @Override
  public void setLocale( Locale locale )
  {
  }
}
