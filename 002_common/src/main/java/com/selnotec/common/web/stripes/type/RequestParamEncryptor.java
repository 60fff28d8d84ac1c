/*
 * Encrypts strings with one symmetric algorithm into hex text, and turns such hex text back into a
 * UTF-8 string, using a key decoded from Base64 at construction.
 */
package com.selnotec.common.web.stripes.type;

import com.selnotec.common.security.SecurityUtils;
import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.crypto.SymmetricCipher;
import com.selnotec.common.security.crypto.SymmetricCipherAlgorithm;
import com.selnotec.common.text.StringUtils;

import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestParamEncryptor
{
  private static final Logger log = LoggerFactory.getLogger( RequestParamEncryptor.class );

  private SymmetricCipherAlgorithm algorithm;
  private SecretKey key;

  public RequestParamEncryptor( SymmetricCipherAlgorithm algorithm, String secretKey )
    throws XSecurityException
  {
    this.algorithm = algorithm;
    // The key is decoded once here and reused by every encrypt and decrypt call.
    this.key = SecurityUtils.secretKeyFromBASE64( secretKey, algorithm );
  }

  public String decrypt( String cipherText )
    throws XSecurityException
  {
    // A new cipher is created on each call, so calls share only the algorithm and key.
    SymmetricCipher cipher = SymmetricCipher.createInstance( algorithm );
    // The input must be hex digits of the form encrypt returns; the decrypted bytes are read as
    // UTF-8.
    byte[] paramsBytes = cipher.decrypt( StringUtils.fromHexString( cipherText ), key );

    return StringUtils.stringFromUtf8( paramsBytes );
  }

  public String encrypt( String clearText )
    throws XSecurityException
  {
    SymmetricCipher cipher = SymmetricCipher.createInstance( algorithm );
    byte[] cipherBytes = cipher.encrypt( clearText, key );

    // Decrypt turns this hex form back into bytes.
    return StringUtils.toHexString( cipherBytes );
  }
}
