/*
 * Round-trips data through each symmetric cipher algorithm and through RSA with data longer than
 * one block. It checks that each signature algorithm verifies only the signed message and that
 * each digest equals the JDK's. It also checks that RequestParamEncryptor round-trips a parameter
 * and rejects altered cipher text. BouncyCastle is made the first provider before any test runs.
 */
package com.selnotec.common.security;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;

import com.selnotec.common.security.crypto.AsymmetricCipher;
import com.selnotec.common.security.crypto.AsymmetricCipherAlgorithm;
import com.selnotec.common.security.crypto.DigitalSignature;
import com.selnotec.common.security.crypto.DigitalSignatureAlgorithm;
import com.selnotec.common.security.crypto.MessageDigest;
import com.selnotec.common.security.crypto.MessageDigestAlgorithm;
import com.selnotec.common.security.crypto.SymmetricCipher;
import com.selnotec.common.security.crypto.SymmetricCipherAlgorithm;
import com.selnotec.common.web.stripes.type.RequestParamEncryptor;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class CryptoTest
{
  /**
   * UTF-8 text with Czech letters, so several characters take two bytes.
   */
  private static final byte[] TEXT = "Příliš žluťoučký kůň".getBytes( StandardCharsets.UTF_8 );

  @BeforeClass
  public static void registerBouncyCastleFirst()
  {
    // RSA reports its block size and DSA accepts SHA-1 only with BouncyCastle in front of the JDK providers
    Security.removeProvider( BouncyCastleProvider.PROVIDER_NAME );
    // insertProviderAt does nothing for a provider that is already installed, so it is removed
    // first to be sure it lands at position 1.
    Security.insertProviderAt( new BouncyCastleProvider(), 1 );
  }

  @Test
  public void everySymmetricAlgorithmRoundTrips()
    throws Exception
  {
    for ( SymmetricCipherAlgorithm alg : SymmetricCipherAlgorithm.values() )
    {
      SymmetricCipher cipher = SymmetricCipher.createInstance( alg );
      javax.crypto.SecretKey key = cipher.generateSecretKey();
      byte[] encrypted = cipher.encrypt( TEXT, key );
      assertFalse( alg.name(), Arrays.equals( TEXT, encrypted ) );
      assertArrayEquals( alg.name(), TEXT, cipher.decrypt( encrypted, key ) );
    }
  }

  @Test
  public void rsaRoundTripsDataLongerThanOneBlock()
    throws Exception
  {
    AsymmetricCipher cipher = AsymmetricCipher.createInstance( AsymmetricCipherAlgorithm.RSA_2048 );
    KeyPair keyPair = cipher.generateKeyPair();
    // A 2048-bit key has a 256-byte modulus, so 490 and 600 bytes need more than one RSA block,
    // while 10 bytes fit in one.
    for ( int length : new int[] { 10, 490, 600 } )
    {
      byte[] data = new byte[length];
      Arrays.fill( data, (byte) 7 );
      byte[] encrypted = cipher.encrypt( data, keyPair.getPublic() );
      assertArrayEquals( data, cipher.decrypt( encrypted, keyPair.getPrivate() ) );
    }
    // Three bytes are not valid RSA cipher text, and the failure surfaces as XSecurityException.
    assertThrows( XSecurityException.class, () -> cipher.decrypt( new byte[] { 1, 2, 3 }, keyPair.getPrivate() ) );
  }

  @Test
  public void signaturesVerifyOnlyTheSignedMessage()
    throws Exception
  {
    for ( DigitalSignatureAlgorithm alg : DigitalSignatureAlgorithm.values() )
    {
      DigitalSignature signature = DigitalSignature.createInstance( alg );
      KeyPair keyPair = signature.generateKeyPair();
      byte[] sign = signature.sign( "message", keyPair.getPrivate() );
      assertTrue( alg.name(), signature.verify( "message", sign, keyPair.getPublic() ) );
      // One changed letter must make verification return false, not throw.
      assertFalse( alg.name(), signature.verify( "massage", sign, keyPair.getPublic() ) );
    }
  }

  @Test
  public void digestsMatchTheJdk()
    throws Exception
  {
    String[] jdkNames = { "MD5", "SHA-1", "SHA-256", "SHA-384", "SHA-512" };
    for ( MessageDigestAlgorithm alg : MessageDigestAlgorithm.values() )
    {
      // jdkNames is indexed by ordinal, so it must list JDK names in the declaration order of
      // MessageDigestAlgorithm, with an entry for each constant.
      byte[] expected = java.security.MessageDigest.getInstance( jdkNames[alg.ordinal()] ).digest( TEXT );
      assertArrayEquals( alg.name(), expected, MessageDigest.createInstance( alg ).getDigest( TEXT ) );
    }
  }

  @Test
  public void requestParamEncryptorRoundTripsAndRejectsTamperedText()
    throws Exception
  {
    // A 16-byte key in Base64, the length AES_128 takes.
    String key = Base64.getEncoder().encodeToString( new byte[16] );
    RequestParamEncryptor encryptor = new RequestParamEncryptor( SymmetricCipherAlgorithm.AES_128, key );

    String cipherText = encryptor.encrypt( "id=42" );
    // 32 lowercase hex digits are 16 bytes, one AES block for the five-byte parameter.
    assertTrue( cipherText.matches( "[0-9a-f]{32}" ) );
    assertEquals( "id=42", encryptor.decrypt( cipherText ) );

    // Flips the last hex digit between 0 and 1, so exactly one nibble of the cipher text changes.
    String tampered = cipherText.substring( 0, 31 ) + ( cipherText.charAt( 31 ) == '0' ? '1' : '0' );
    assertThrows( XSecurityException.class, () -> encryptor.decrypt( tampered ) );
    // A key string that is not Base64 fails in the constructor.
    assertThrows( XSecurityException.class, () -> new RequestParamEncryptor( SymmetricCipherAlgorithm.AES_128, "*not base64*" ) );
  }
}
