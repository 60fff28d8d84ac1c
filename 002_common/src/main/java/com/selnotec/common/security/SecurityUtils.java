package com.selnotec.common.security;

import com.selnotec.common.encoding.BASE64Decoder;
import com.selnotec.common.encoding.BASE64Exception;
import com.selnotec.common.ex.ShouldNeverHappenException;
import com.selnotec.common.security.crypto.SymmetricCipherAlgorithm;

import java.io.IOException;
import java.io.Reader;
import java.security.PrivateKey;
import java.util.Base64;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * Key and PEM helpers.
 */
public final class SecurityUtils
{
  private SecurityUtils()
  {
  }

  /**
   * Returns the secret key whose bytes are given in Base64, labelled with the JCA name of the algorithm.
   *
   * @param base64Key the key bytes in Base64
   * @param algorithm the cipher algorithm the key is for
   *
   * @return the secret key
   *
   * @throws XSecurityException thrown if the text is not Base64
   */
  public static SecretKey secretKeyFromBASE64( String base64Key, SymmetricCipherAlgorithm algorithm )
    throws XSecurityException
  {
    try
    {
      return new SecretKeySpec( BASE64Decoder.decode( base64Key ), getKeyAlgorithm( algorithm ) );
    }
    catch ( BASE64Exception e )
    {
      throw new XSecurityException( "Invalid Base64 secret key.", e );
    }
  }

  /**
   * Returns a DER-encoded certificate signing request as a PEM {@code CERTIFICATE REQUEST} block.
   */
  public static String csrToPEM( byte[] der )
  {
    return "-----BEGIN CERTIFICATE REQUEST-----\n"
           + Base64.getMimeEncoder( 64, new byte[] { '\n' } ).encodeToString( der )
           + "\n-----END CERTIFICATE REQUEST-----\n";
  }

  /**
   * Reads a private key from an {@code RSA PRIVATE KEY} (PKCS#1) or {@code PRIVATE KEY} (PKCS#8) PEM block.
   *
   * @throws IOException thrown if the text cannot be read or holds no private key
   */
  public static PrivateKey privateKeyFromPEM( Reader reader )
    throws IOException
  {
    Object pem = new PEMParser( reader ).readObject();
    JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
    if ( pem instanceof PEMKeyPair )
    {
      return converter.getKeyPair( (PEMKeyPair) pem ).getPrivate();
    }
    if ( pem instanceof PrivateKeyInfo )
    {
      return converter.getPrivateKey( (PrivateKeyInfo) pem );
    }
    throw new IOException( "No private key found in PEM data: " + pem );
  }

  private static String getKeyAlgorithm( SymmetricCipherAlgorithm algorithm )
  {
    switch ( algorithm )
    {
      case AES_128:
      case AES_192:
      case AES_256:
        return "AES";
      case DES_56:
        return "DES";
      case TRIPPLE_DES_192:
        return "DESede";
      case BLOWFISH_256:
        return "Blowfish";
      default:
        throw new ShouldNeverHappenException( "Unknown symmetric cipher algorithm: " + algorithm );
    }
  }
}
