/*
 * Converts a request string into a URL normalized by WebUtils.normalizeUrl and accepts only the
 * http and https protocols. A value the URL constructor rejects, or one with any other protocol,
 * adds a "converter.url"/"invalidValue" error.
 */
package com.selnotec.common.web.stripes.convert;

import com.selnotec.common.web.WebUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class URLTypeConverter
  implements TypeConverter<URL>
{
  private static final Logger log = LoggerFactory.getLogger( URLTypeConverter.class );

  // ----------------------------------------------------------------------------------------------------
  // TypeConverter implementation
  // ----------------------------------------------------------------------------------------------------

  @Override
  public URL convert( String value, Class<? extends URL> typeClass, Collection<ValidationError> errors )
  {
    // Stays null when the URL constructor throws, so that case returns null along with the error.
    URL url = null;
    try
    {
      url = WebUtils.normalizeUrl( new URL( value ) );

      // The protocol test runs on the normalized URL, and the string comparison is exact and
      // case-sensitive. A URL with the ftp protocol, for example, parses fine but fails here.
      if ( !"http".equals( url.getProtocol() ) && !"https".equals( url.getProtocol() ) )
      {
        if ( log.isWarnEnabled() )
        {
          log.warn( "Error converting string value: " + value + " to " + typeClass.getSimpleName() );
        }

        // url is not reset, so the normalized object is still returned together with the error.
        errors.add( new ScopedLocalizableError( "converter.url", "invalidValue" ) );
      }
      else if ( log.isDebugEnabled() )
      {
        log.debug( "Converted string value: {} to {}: {}", value, typeClass.getSimpleName(), url );
      }
    }
    catch ( MalformedURLException exc )
    {
      if ( log.isWarnEnabled() )
      {
        log.warn( "Error converting string value: " + value + " to " + typeClass.getSimpleName(), exc );
      }

      errors.add( new ScopedLocalizableError( "converter.url", "invalidValue" ) );
    }

    return url;
  }

  @Override
  public void setLocale( Locale locale )
  {
  }
}
