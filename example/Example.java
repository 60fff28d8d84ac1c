/*
 * Command-line demo of the security helpers: it encrypts the first argument, or a fixed greeting,
 * with a fresh AES-256 key and decrypts it again, prints its SHA-256 digest in hex, and issues a
 * self-signed certificate for a new RSA key pair.
 */
import com.selnotec.common.security.ca.KeyUsage;
import com.selnotec.common.security.ca.bouncycastle.BcX509CertificateFactoryImpl;
import com.selnotec.common.security.crypto.MessageDigest;
import com.selnotec.common.security.crypto.MessageDigestAlgorithm;
import com.selnotec.common.security.crypto.SymmetricCipher;
import com.selnotec.common.security.crypto.SymmetricCipherAlgorithm;
import com.selnotec.common.text.StringUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.EnumSet;

import javax.crypto.SecretKey;

/**
 * Encrypts and decrypts a string, hashes it, and issues a self-signed certificate.
 */
public class Example
{
  public static void main( String[] args )
    throws Exception
  {
    String text = args.length > 0 ? args[0] : "Hello, Security!";

    SymmetricCipher cipher = SymmetricCipher.createInstance( SymmetricCipherAlgorithm.AES_256 );
    SecretKey key = cipher.generateSecretKey();
    byte[] encrypted = cipher.encrypt( text, key );
    System.out.println( "encrypted:  " + StringUtils.toHexString( encrypted ) );
    // Decryption returns bytes, which are decoded here as UTF-8 for printing.
    System.out.println( "decrypted:  " + new String( cipher.decrypt( encrypted, key ), StandardCharsets.UTF_8 ) );

    MessageDigest digest = MessageDigest.createInstance( MessageDigestAlgorithm.SHA_256 );
    System.out.println( "SHA-256:    " + StringUtils.toHexString( digest.getDigest( text ) ) );

    KeyPairGenerator kpg = KeyPairGenerator.getInstance( "RSA" );
    // A 2048-bit RSA key pair that is certified and also signs its own certificate.
    kpg.initialize( 2048 );
    KeyPair keyPair = kpg.generateKeyPair();
    BcX509CertificateFactoryImpl factory = new BcX509CertificateFactoryImpl();
    factory.setKeyUsages( EnumSet.of( KeyUsage.DIGITAL_SIGNATURE, KeyUsage.KEY_CERT_SIGN ) );
    Date now = new Date();
    // Serial number 1, valid from now for 86400000 ms, which is one day.
    X509Certificate cert = factory.createSelfSignedCertificate( keyPair, BigInteger.ONE, "CN=Example,O=Selnotec", now,
                                                                new Date( now.getTime() + 86400000L ) );
    System.out.println( "issued:     " + cert.getSubjectX500Principal() + ", serial " + cert.getSerialNumber()
                        + ", valid until " + cert.getNotAfter() );
  }
}
