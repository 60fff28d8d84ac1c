/*
 * Tests the BouncyCastle certificate authority classes in three parts. The first is a self-signed
 * certificate with key usages, extended key usage, alternative names and CRL distribution points.
 * The second is a certificate signed by a CA and a CRL issued by it, both checked with the JDK.
 * The third is a PKCS#10 request written as PEM. Each test makes fresh 2048-bit RSA keys, and
 * every certificate runs from NOW to NEXT_YEAR.
 */
package com.selnotec.common.security;

import java.io.StringReader;
import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import com.selnotec.common.security.ca.CRLReasonCode;
import com.selnotec.common.security.ca.ExtendedKeyUsage;
import com.selnotec.common.security.ca.KeyUsage;
import com.selnotec.common.security.ca.bouncycastle.BcCaImpl;
import com.selnotec.common.security.ca.bouncycastle.BcX509CertificateFactoryImpl;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class CaTest
{
  private static final Date NOW = new Date();

  /**
   * 365L makes the product long: 365 × 24 × 3600 × 1000 is 31,536,000,000, past the int maximum of
   * 2,147,483,647.
   */
  private static final Date NEXT_YEAR = new Date( NOW.getTime() + 365L * 24 * 3600 * 1000 );

  @BeforeClass
  public static void registerBouncyCastle()
  {
    // the CSR names the BC provider
    if ( Security.getProvider( BouncyCastleProvider.PROVIDER_NAME ) == null )
    {
      Security.addProvider( new BouncyCastleProvider() );
    }
  }

  private static KeyPair rsaKeyPair()
    throws Exception
  {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance( "RSA" );
    kpg.initialize( 2048 );
    return kpg.generateKeyPair();
  }

  @Test
  public void selfSignedCertificateCarriesTheRequestedExtensions()
    throws Exception
  {
    BcX509CertificateFactoryImpl factory = new BcX509CertificateFactoryImpl();
    factory.setKeyUsages( EnumSet.of( KeyUsage.DIGITAL_SIGNATURE, KeyUsage.KEY_CERT_SIGN ) );
    factory.setExtendedKeyUsages( EnumSet.of( ExtendedKeyUsage.SERVER_AUTHENTICATION ) );
    factory.setAltSubjNameDNSNames( Arrays.asList( "example.test" ) );
    factory.setAltSubjNameEmails( Arrays.asList( "ca@example.test" ) );
    factory.setCRLDistributionPoints( Arrays.asList( new URL( "http://localhost/ca.crl" ) ) );

    KeyPair keyPair = rsaKeyPair();
    X509Certificate cert = factory.createSelfSignedCertificate( keyPair, BigInteger.TEN, "CN=Test CA,O=Selnotec", NOW, NEXT_YEAR );

    // Verifying with its own public key shows the certificate is signed by the key it certifies.
    cert.verify( keyPair.getPublic() );
    assertEquals( cert.getSubjectX500Principal(), cert.getIssuerX500Principal() );
    assertEquals( "CN=Test CA,O=Selnotec", X500Name.getInstance( cert.getSubjectX500Principal().getEncoded() ).toString() );
    // getKeyUsage indexes bits as X.509 does: 0 is digitalSignature, 5 is keyCertSign, and 2,
    // keyEncipherment, was not requested.
    assertTrue( cert.getKeyUsage()[0] );
    assertTrue( cert.getKeyUsage()[5] );
    assertFalse( cert.getKeyUsage()[2] );
    // The extended key usage OID for server authentication, as set on the factory.
    assertEquals( Collections.singletonList( "1.3.6.1.5.5.7.3.1" ), cert.getExtendedKeyUsage() );
    Collection<List<?>> sans = cert.getSubjectAlternativeNames();
    // Each alternative name entry pairs a type with a value; type 2 is a DNS name and type 1 an
    // e-mail address.
    assertTrue( sans.contains( Arrays.asList( 2, "example.test" ) ) );
    assertTrue( sans.contains( Arrays.asList( 1, "ca@example.test" ) ) );
    // The CRL distribution points extension is present.
    assertNotNull( cert.getExtensionValue( "2.5.29.31" ) );
    // getBasicConstraints returns -1 for a certificate that is not a CA, so a value of zero or
    // more shows the CA flag is set.
    assertTrue( cert.getBasicConstraints() >= 0 );
  }

  @Test
  public void signedCertificateAndCrlValidateAgainstTheCa()
    throws Exception
  {
    KeyPair caKeys = rsaKeyPair();
    X509Certificate caCert = new BcX509CertificateFactoryImpl()
        .createSelfSignedCertificate( caKeys, BigInteger.ONE, "CN=Test CA,OU=Security,O=Selnotec", NOW, NEXT_YEAR );
    BcCaImpl ca = new BcCaImpl( caKeys, caCert );

    KeyPair userKeys = rsaKeyPair();
    // The CA signs an existing certificate: its subject and key come from this self-signed one.
    X509Certificate request = new BcX509CertificateFactoryImpl()
        .createSelfSignedCertificate( userKeys, BigInteger.ONE, "CN=User,O=Selnotec", NOW, NEXT_YEAR );
    ca.setKeyUsages( EnumSet.of( KeyUsage.DIGITAL_SIGNATURE ) );
    // Serial 7 and an end date of NEXT_YEAR; the issuer becomes the CA's subject, while the
    // subject stays the request's.
    X509Certificate userCert = ca.sign( request, BigInteger.valueOf( 7 ), NEXT_YEAR, false );
    assertEquals( caCert.getSubjectX500Principal(), userCert.getIssuerX500Principal() );
    assertEquals( request.getSubjectX500Principal(), userCert.getSubjectX500Principal() );

    // Serial numbers, revocation dates and reasons are parallel lists, with one entry in each per
    // revoked certificate.
    X509CRL crl = ca.crl( Arrays.asList( BigInteger.valueOf( 99 ) ), Arrays.asList( NOW ), Arrays.asList( CRLReasonCode.KEY_COMPROMISE ) );
    assertEquals( caCert.getSubjectX500Principal(), crl.getIssuerX500Principal() );
    crl.verify( caKeys.getPublic() );
    // Serial 99 was never issued, but the CRL lists it anyway.
    assertNotNull( crl.getRevokedCertificate( BigInteger.valueOf( 99 ) ) );

    CertificateFactory cf = CertificateFactory.getInstance( "X.509" );
    PKIXParameters params = new PKIXParameters( Collections.singleton( new TrustAnchor( caCert, null ) ) );
    // the CRL has no nextUpdate, which the JDK's revocation checker does not accept; it is checked above
    params.setRevocationEnabled( false );
    // A path holding the user certificate alone validates because the CA certificate is the trust
    // anchor; this throws if the signature, names or validity do not fit.
    CertPathValidator.getInstance( "PKIX" ).validate( cf.generateCertPath( Collections.singletonList( userCert ) ), params );

    // One serial with no dates or reasons: the list sizes differ, so crl rejects the call.
    assertThrows( IllegalArgumentException.class,
                  () -> ca.crl( Arrays.asList( BigInteger.ONE ), Collections.emptyList(), Collections.emptyList() ) );
  }

  @Test
  public void csrIsAPemRequestThatVerifies()
    throws Exception
  {
    KeyPair keys = rsaKeyPair();
    X509Certificate cert = new BcX509CertificateFactoryImpl()
        .createSelfSignedCertificate( keys, BigInteger.ONE, "CN=Subject,O=Selnotec", NOW, NEXT_YEAR );
    // The request carries the certificate's subject and is signed with the given keys, as checked
    // below.
    String pem = new BcCaImpl( keys, cert ).csr( keys, cert );

    assertTrue( pem.startsWith( "-----BEGIN CERTIFICATE REQUEST-----" ) );
    // PEMParser returns a PKCS10CertificationRequest for a block with this header.
    PKCS10CertificationRequest csr = (PKCS10CertificationRequest) new PEMParser( new StringReader( pem ) ).readObject();
    assertTrue( csr.isSignatureValid( new JcaContentVerifierProviderBuilder().build( keys.getPublic() ) ) );
    assertEquals( "CN=Subject,O=Selnotec", csr.getSubject().toString() );
  }
}
