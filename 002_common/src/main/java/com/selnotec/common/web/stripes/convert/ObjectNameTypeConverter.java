/*
 * Converts a request parameter to a JMX ObjectName with the ObjectName(String) constructor. A
 * malformed name becomes the validation error converter.objectName/invalidValue and a null result
 * instead of an exception.
 */
package com.selnotec.common.web.stripes.convert;

import java.util.Collection;
import java.util.Locale;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectNameTypeConverter
  implements TypeConverter<ObjectName>
{
  private static final Logger log = LoggerFactory.getLogger( ObjectNameTypeConverter.class );

  public ObjectName convert( String value,
      Class<? extends ObjectName> typeClass,
      Collection<ValidationError> errors )
  {
    ObjectName result = null;

    try
    {
      // The constructor checks the domain:key=value syntax; "java.lang:type=Memory" parses, while
      // "noColon" throws MalformedObjectNameException. A null value throws NullPointerException,
      // which this catch does not handle.
      result = new ObjectName( value );

      if ( log.isDebugEnabled() )
      {
        log.debug( "Converted string value: {} to {}: {}",
            new Object[]{value, typeClass.getSimpleName(), result} );
      }
    }
    catch ( MalformedObjectNameException e )
    {
      if ( log.isWarnEnabled() )
      {
        log.warn( "Error converting string value: " + value + " to " + typeClass.getSimpleName(), e );
      }

      errors.add( new ScopedLocalizableError( "converter.objectName", "invalidValue" ) );
    }

    return result;
  }


  public void setLocale( Locale locale )
  {
  }
}
