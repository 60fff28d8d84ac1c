/*
 * Formats a JMX ObjectName by its toString(), the string ObjectNameTypeConverter hands back to the
 * ObjectName constructor. Locale, type and pattern settings are ignored.
 */
package com.selnotec.common.web.stripes.convert;

import java.util.Locale;

import javax.management.ObjectName;

import net.sourceforge.stripes.format.Formatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectNameFormatter
  implements Formatter<ObjectName>
{
  private static final Logger log = LoggerFactory.getLogger( ObjectNameFormatter.class );

  public String format( ObjectName input )
  {
    String result = input.toString();

    if ( log.isDebugEnabled() )
    {
      // The log names the type from ObjectName.class, not from the runtime class of input.
      log.debug( "Formatted {} value {} as: {}",
          new Object[]{ObjectName.class.getSimpleName(), input, result} );
    }

    return result;
  }

  public void setLocale( Locale locale )
  {
  }

  public void setFormatType( String s )
  {
  }

  public void setFormatPattern( String s )
  {
  }

  public void init()
  {
  }
}
