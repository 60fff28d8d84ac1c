/*
 * Formats an IntEnum as the string form of its getValue(), which IntEnumTypeConverter parses back.
 * Locale, type and pattern settings are ignored.
 */
package com.selnotec.common.web.stripes.convert;

import com.selnotec.common.type.enums.IntEnum;

import java.util.Locale;

import net.sourceforge.stripes.format.Formatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntEnumFormatter<T extends IntEnum>
  implements Formatter<T>
{
  private static final Logger log = LoggerFactory.getLogger( IntEnumFormatter.class );

  public String format( T input )
  {
    // A null input or a null value throws NullPointerException here.
    String result = input.getValue().toString();

    if ( log.isDebugEnabled() )
    {
      log.debug( "Formatted {} value {} as: {}", new Object[]{input.getClass().getSimpleName(), input, result} );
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
