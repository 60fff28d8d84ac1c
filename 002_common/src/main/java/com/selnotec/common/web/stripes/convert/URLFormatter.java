/*
 * Formats a URL for display as its toString() text and logs the result at debug level. The format
 * type, pattern and locale setters and init() do nothing, so every URL is rendered the same way.
 */
package com.selnotec.common.web.stripes.convert;

import java.net.URL;
import java.util.Locale;

import net.sourceforge.stripes.format.Formatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class URLFormatter
  implements Formatter<URL>
{
  private static final Logger log = LoggerFactory.getLogger( URLFormatter.class );

  // ----------------------------------------------------------------------------------------------------
  // Formatter implementation
  // ----------------------------------------------------------------------------------------------------

  @Override
  public String format( URL input )
  {
    // The URL's own string form is used as it is, with no normalization or encoding applied here.
    String result = input.toString();

    if ( log.isDebugEnabled() )
    {
      log.debug( "Formatted {} value {} as: {}", input.getClass().getSimpleName(), input, result );
    }

    return result;
  }

  @Override
  public void setFormatType( String formatType )
  {
  }

  @Override
  public void setFormatPattern( String formatPattern )
  {
  }

  @Override
  public void setLocale( Locale locale )
  {
  }

  public void init()
  {
  }
}
