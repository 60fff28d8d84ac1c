/*
 * Formats a Locale with Locale.toString(); for example, language en with country US gives en_US.
 * LocaleTypeConverter compares that same form against the available locales. Locale, type and
 * pattern settings passed in by CommonFormatterFactory are ignored.
 */
package com.selnotec.common.web.stripes.convert;

import java.util.Locale;

import net.sourceforge.stripes.format.Formatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Formatter that converts {@link java.util.Locale} values to their Strings (e.g., <code>en_US</code>).
 */
public class LocaleFormatter
  implements Formatter<Locale>
{
  private static final Logger log = LoggerFactory.getLogger( LocaleFormatter.class );

  public void init()
  {
  }

  public void setLocale( Locale locale )
  {
  }

  public String format( Locale input )
  {
    // A locale with only a language yields just that code, e.g. "de".
    String result = input.toString();

    if ( log.isDebugEnabled() )
    {
      log.debug( "Formatted {} value {} as: {}", new Object[]{input.getClass().getSimpleName(), input, result} );
    }

    return result;
  }

  public void setFormatType( String s )
  {
  }

  public void setFormatPattern( String s )
  {
  }
}
