/*
 * Stripes formatter that turns an EncryptedRequestParam into ciphertext by encrypting its
 * clear-text value with the requestParamEncryptor Spring bean. EncryptedRequestParamTypeConverter
 * uses the same bean name to decrypt the result back. CommonFormatterFactory creates a new
 * instance per lookup; locale, type and pattern settings are ignored.
 */
package com.selnotec.common.web.stripes.convert;

import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.spring.SpringContext;
import com.selnotec.common.web.stripes.type.EncryptedRequestParam;
import com.selnotec.common.web.stripes.type.RequestParamEncryptor;

import java.util.Locale;

import net.sourceforge.stripes.exception.StripesRuntimeException;
import net.sourceforge.stripes.format.Formatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptedRequestParamFormatter
  implements Formatter<EncryptedRequestParam>
{
  private static final Logger log = LoggerFactory.getLogger( EncryptedRequestParamFormatter.class );

  private RequestParamEncryptor encryptor;

  /**
   * The encryptor is fetched from the current Spring context at construction, so
   * SpringContext.getCurrent() must be available whenever an instance is created.
   */
  protected EncryptedRequestParamFormatter()
  {
    SpringContext springCtx = SpringContext.getCurrent();

    encryptor = springCtx.getBean( "requestParamEncryptor", RequestParamEncryptor.class );
  }

  public String format( EncryptedRequestParam input )
  {
    String clearText = input.getValue();
    String result;

    try
    {
      result = encryptor.encrypt( clearText );
    }
    catch ( XSecurityException e )
    {
      // format() declares no checked exceptions, so a failure to encrypt is rethrown as an
      // unchecked Stripes exception with the cause attached.
      throw new StripesRuntimeException( "Error encrypting clear text value: " + clearText, e );
    }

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
