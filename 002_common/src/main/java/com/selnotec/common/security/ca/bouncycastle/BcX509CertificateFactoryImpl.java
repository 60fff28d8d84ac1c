/*
 * Creates a self-signed X.509 v3 certificate signed with the key pair's own private key using
 * SHA1WithRSA. The subject DN is used as both issuer and subject, both key identifiers come from
 * the public key, and a critical basic constraints extension marks the certificate as a CA.
 * Optional extensions come from the inherited getters and are added through BcUtils only when set.
 * The Bouncy Castle result is converted to a JCA certificate, and any failure becomes an
 * XSecurityException naming the subject DN.
 */
package com.selnotec.common.security.ca.bouncycastle;

import com.selnotec.common.CommonConst;
import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.ca.X509CertificateFactory;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BcX509CertificateFactoryImpl
    extends X509CertificateFactory
{
  private static final Logger log = LoggerFactory.getLogger( BcX509CertificateFactoryImpl.class );

  /**
   * Because signing goes through BcRSAContentSignerBuilder, the key pair must be RSA.
   */
  private static final String CERT_SIGNATURE_ALGORITHM = "SHA1WithRSA";

  @Override
  public X509Certificate createSelfSignedCertificate( KeyPair keyPair, BigInteger serialNumber, String subjectDN, Date validFrom, Date validTo )
      throws XSecurityException
  {
    try
    {
      // A malformed DN string makes X500Name throw, and the catch below wraps it.
      X500Name subject = new X500Name( subjectDN );
      SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance( keyPair.getPublic().getEncoded() );

      // The same name is passed as issuer and subject, which is what makes the certificate
      // self-signed.
      X509v3CertificateBuilder gen = new X509v3CertificateBuilder( subject, serialNumber, validFrom, validTo, subject,
                                                                   subjectPublicKeyInfo );

      gen.addExtension( X509Extension.subjectKeyIdentifier, false, BcUtils.createSubjectKeyId( keyPair.getPublic() ) );
      gen.addExtension( X509Extension.authorityKeyIdentifier, false, BcUtils.createAuthorityKeyId( keyPair.getPublic() ) );
      // Critical, unlike every extension BcUtils adds, so a verifier that does not understand it
      // must reject the certificate.
      gen.addExtension( X509Extension.basicConstraints, true, BcUtils.createBasicConstraints( true ) );

      BcUtils.maybeAddKeyUsageExtension( gen, getKeyUsages() );
      BcUtils.maybeAddExtendedKeyUsageExtension( gen, getExtendedKeyUsages() );
      BcUtils.maybeAddAlternativeSubjectNameExtension( gen, getAltSubjNameEmails(), getAltSubjNameDNSNames(), getAltSubjNameOtherNamePrincipals() );
      BcUtils.maybeAddCRLDistributionPointsExtension( gen, getCRLDistributionPoints() );

      AlgorithmIdentifier signatureAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find( CERT_SIGNATURE_ALGORITHM );
      // Derives the digest identifier from the signature identifier, so the two cannot disagree.
      AlgorithmIdentifier digestAlgId = new DefaultDigestAlgorithmIdentifierFinder().find( signatureAlgId );

      // Re-parses the private key from its encoded form into a lightweight parameter, because the
      // Bc signer builder does not accept JCA keys.
      AsymmetricKeyParameter privateKeyParam = PrivateKeyFactory.createKey( keyPair.getPrivate().getEncoded() );

      ContentSigner signer = new BcRSAContentSignerBuilder( signatureAlgId, digestAlgId ).build( privateKeyParam );

      X509CertificateHolder certHolder = gen.build( signer );
      X509Certificate cert = BcUtils.convertCertificateHolder2Certificate( certHolder );

      // The guard skips building the long certificate string when debug logging is off.
      if ( log.isDebugEnabled() )
      {
        log.debug( "Successfully created self-signed certificate: " + CommonConst.NL + cert );
      }

      return cert;
    }
    catch ( Exception e )
    {
      // The catch also wraps XSecurityExceptions thrown by BcUtils, so callers see one outer
      // exception with the original as its cause.
      throw new XSecurityException( "Error creating self-signed certificate for subject: " + subjectDN, e );
    }
  }
}
