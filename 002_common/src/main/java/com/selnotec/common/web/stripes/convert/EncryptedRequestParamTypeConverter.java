/*
 * Stripes type converter that decrypts a ciphertext request parameter with the
 * requestParamEncryptor Spring bean and wraps the clear text in an EncryptedRequestParam. This
 * reverses what EncryptedRequestParamFormatter produces. CommonTypeConverterFactory builds a new
 * instance for each lookup of this type. A failed conversion is reported as a validation error
 * rather than thrown.
 */
package com.selnotec.common.web.stripes.convert;

import com.selnotec.common.spring.SpringContext;
import com.selnotec.common.web.stripes.type.EncryptedRequestParam;
import com.selnotec.common.web.stripes.type.RequestParamEncryptor;

import java.util.Collection;
import java.util.Locale;

import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.TypeConverter;
import net.sourceforge.stripes.validation.ValidationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converter that converts a ciphertext to a corresponding {@link EncryptedRequestParam}.
 * <p/>
 * The ciphertext value is decrypted by the {@link com.selnotec.common.web.stripes.type.RequestParamEncryptor}.
 */
public class EncryptedRequestParamTypeConverter
  implements TypeConverter<EncryptedRequestParam>
{
  private static final Logger log = LoggerFactory.getLogger( EncryptedRequestParamTypeConverter.class );

  private RequestParamEncryptor encryptor;

  /**
   * Looking up the bean at construction means SpringContext.getCurrent() must be available when
   * CommonTypeConverterFactory creates the converter.
   */
  protected EncryptedRequestParamTypeConverter()
  {
    SpringContext springCtx = SpringContext.getCurrent();

    encryptor = springCtx.getBean( "requestParamEncryptor", RequestParamEncryptor.class );
  }

  public EncryptedRequestParam convert( String cipherText,
      Class<? extends EncryptedRequestParam> typeClass,
      Collection<ValidationError> errors )
  {
    // Stays null when decryption or wrapping fails, so Stripes receives null together with the
    // error added below.
    EncryptedRequestParam result = null;

    try
    {
      String clearText = encryptor.decrypt( cipherText );

      result = new EncryptedRequestParam( clearText );

      if ( log.isDebugEnabled() )
      {
        log.debug( "Converted string value: {} to {}: {}",
            new Object[]{cipherText, typeClass.getSimpleName(), result} );
      }
    }
    catch ( Exception e )
    {
      if ( log.isWarnEnabled() )
      {
        log.warn( "Error converting string value: " + cipherText + " to " + typeClass.getSimpleName(), e );
      }

      // Every exception, whatever its type, becomes this single localized error, so the cause is
      // visible only in the warning log.
      errors.add( new ScopedLocalizableError( "converter.encryptedParam", "invalidValue" ) );
    }

    return result;
  }


  public void setLocale( Locale locale )
  {
  }
}
