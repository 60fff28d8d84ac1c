/*
 * Converts a request parameter to the IntEnum constant whose integer value matches it, by parsing
 * the string and scanning the constants of the target enum class. A string that does not parse and
 * a number with no matching constant both give null plus the error
 * converter.enum/notAnEnumeratedValue.
 */
package com.selnotec.common.web.stripes.convert;

import com.selnotec.common.type.enums.IntEnum;

import java.util.Collection;
import java.util.Locale;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntEnumTypeConverter
  implements TypeConverter<IntEnum>
{
  private static final Logger log = LoggerFactory.getLogger( IntEnumTypeConverter.class );

  public IntEnum convert( String value,
      Class<? extends IntEnum> typeClass,
      Collection<ValidationError> errors )
  {
    try
    {
      // parseInt accepts an optional sign but no whitespace or decimals. "7" gives 7, while " 7",
      // "7.0" or a null value throw NumberFormatException and reach the catch below.
      int intValue = Integer.parseInt( value );
      IntEnum result = null;

      // typeClass must be an enum class, since getEnumConstants() returns null otherwise. If two
      // constants share a value, the first in declaration order wins.
      for ( IntEnum item : typeClass.getEnumConstants() )
      {
        if ( item.getValue().intValue() == intValue )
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
