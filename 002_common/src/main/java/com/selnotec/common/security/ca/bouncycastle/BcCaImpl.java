/*
 * Implements the CA operations with BouncyCastle, signing with SHA256WithRSA and the CA private
 * key. sign rebuilds a submitted certificate with the CA as issuer, adds extensions from the
 * settings held in the Ca base class, signs it and then verifies the result against the CA public
 * key. crl builds and signs a revocation list from three parallel lists. csr wraps a key pair and
 * a certificate subject into a PEM-encoded PKCS#10 request. The settings read by sign stay in
 * force across calls until reset or a setter changes them.
 */
package com.selnotec.common.security.ca.bouncycastle;

import com.selnotec.common.CommonConst;
import com.selnotec.common.security.SecurityUtils;
import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.ca.CRLReasonCode;
import com.selnotec.common.security.ca.Ca;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link Ca} implementation based on BouncyCastle crypto library.
 */
public class BcCaImpl
    extends Ca
{
  private static final Logger log = LoggerFactory.getLogger( BcCaImpl.class );

  /**
   * Certificate signature algorithm.
   */
  private static final String CERT_SIGNATURE_ALGORITHM = "SHA256WithRSA";

  /**
   * Certificate Revocation List (CRL) signature algorithm.
   */
  private static final String CRL_SIGNATURE_ALGORITHM = "SHA256WithRSA";


  /**
   * The key pair and certificate go straight to the Ca base, where getCaPrivateKey and
   * getCaPublicKey read them later.
   */
  public BcCaImpl( KeyPair caKeyPair,
                   X509Certificate caCert )
  {
    super( caKeyPair, caCert );
  }


  /**
   * @throws IllegalArgumentException if the {@code revokeDates} or {@code reasonCodes} lists does not have the same
   *                                  size as the {@code certSNs} list.
   */
  public X509CRL crl( List<BigInteger> certSNs,
                      List<Date> revokeDates,
                      List<CRLReasonCode> reasonCodes )
      throws XSecurityException
  {
    // The three lists are parallel, so index i of each describes one revoked certificate. For
    // example, 3 serial numbers with 2 dates fail here. This IllegalArgumentException is thrown
    // before the try, so it is not wrapped in XSecurityException.
    int expectedSize = certSNs.size();
    if ( revokeDates.size() != expectedSize )
    {
      throw new IllegalArgumentException( "Number of revoke dates must match the number of certificate serial numbers." );
    }

    if ( reasonCodes.size() != expectedSize )
    {
      throw new IllegalArgumentException( "Number of revoke reason codes must match the number of certificate serial numbers." );
    }

    try
    {
      // The CA certificate's subject, re-encoded as a BouncyCastle X500Name, becomes the CRL
      // issuer. The current time becomes the CRL's this-update date.
      X500Name issuerName = X500Name.getInstance( getCaSubject().getEncoded() );
      X509v2CRLBuilder crlGen = new X509v2CRLBuilder( issuerName, new Date() );

      for ( int i = 0; i < certSNs.size(); i++ )
      {
        // BcUtils turns each enum constant into the integer reason code that the CRL entry stores.
        int crlReasonCode = BcUtils.convertCRLReasonCode( reasonCodes.get( i ) );
        crlGen.addCRLEntry( certSNs.get( i ), revokeDates.get( i ), crlReasonCode );
      }

      // The digest is looked up from the signature algorithm, so SHA256WithRSA yields SHA-256.
      AlgorithmIdentifier signatureAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find( CRL_SIGNATURE_ALGORITHM );
      AlgorithmIdentifier digestAlgId = new DefaultDigestAlgorithmIdentifierFinder().find( signatureAlgId );

      // The private key is re-parsed from its encoded form into a BouncyCastle key parameter,
      // because the lightweight RSA signer needs that form.
      AsymmetricKeyParameter privateKeyParam = PrivateKeyFactory.createKey( getCaPrivateKey().getEncoded() );
      ContentSigner signer = new BcRSAContentSignerBuilder( signatureAlgId, digestAlgId ).build( privateKeyParam );

      if ( log.isDebugEnabled() )
      {
        log.debug( "About to generate X.509 CRL." );
      }

      X509CRLHolder crlHolder = crlGen.build( signer );
      X509CRL crl = BcUtils.convertCrlHolder2Crl( crlHolder );

      if ( log.isDebugEnabled() )
      {
        log.debug( "X.509 CRL successfully generated: " + crl );
      }

      return crl;
    }

    catch ( Exception e )
    {
      // Any failure inside the try is wrapped with its cause kept, including one from the debug
      // log that prints the CRL.
      throw new XSecurityException( "Error generating CRL.", e );
    }
  }

  public String csr( KeyPair keyPair,
                     X509Certificate cert )
      throws XSecurityException
  {
    try
    {
      // The request is signed by the subject's private key through the "BC" provider, using the
      // signature algorithm named in the supplied certificate. It carries no attributes, which is
      // the null argument.
      PKCS10CertificationRequest req = new PKCS10CertificationRequest(
          cert.getSigAlgName(),
          BcUtils.getCertSubject( cert ),
          keyPair.getPublic(),
          null,
          keyPair.getPrivate(),
          "BC" );

      // SecurityUtils converts the DER-encoded request into PEM text.
      return SecurityUtils.csrToPEM( req.getEncoded() );
    }

    catch ( GeneralSecurityException e )
    {
      throw new XSecurityException( "Error creating CSR for certificate: " + CommonConst.NL + cert, e );
    }
  }

  public X509Certificate sign( X509Certificate cert,
                               BigInteger serialNumber,
                               Date validTo,
                               boolean ca )
      throws XSecurityException
  {
    X509Certificate signedCert;

    try
    {
      PrivateKey caPrivKey = getCaPrivateKey();
      PublicKey caPubKey = getCaPublicKey();

      // Only the public key and subject name are taken from the submitted certificate. Its issuer,
      // serial number, validity and extensions are replaced by the CA subject, serialNumber and a
      // validity from now until validTo.
      SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance( cert.getPublicKey().getEncoded() );
      X500Name issuerName = X500Name.getInstance( getCaCertificate().getSubjectX500Principal().getEncoded() );
      X500Name subjectName = X500Name.getInstance( cert.getSubjectX500Principal().getEncoded() );

      X509v3CertificateBuilder gen =
          new X509v3CertificateBuilder( issuerName, serialNumber, new Date(), validTo,
                                        subjectName, subjectPublicKeyInfo );

      // mandatory certificate extensions
      gen.addExtension( X509Extension.subjectKeyIdentifier, false, BcUtils.createSubjectKeyId( cert.getPublicKey() ) );
      // The subject and authority key identifiers tie the new certificate to its own key and to
      // the CA key. Basic constraints is marked critical and carries the ca flag.
      gen.addExtension( X509Extension.authorityKeyIdentifier, false, BcUtils.createAuthorityKeyId( caPubKey ) );
      gen.addExtension( X509Extension.basicConstraints, true, BcUtils.createBasicConstraints( ca ) );

      // Key Usage, Extended Key Usage certificate extensions
      BcUtils.maybeAddKeyUsageExtension( gen, getKeyUsages() );
      // The optional extensions come from the Ca base settings, which are passed as they stand,
      // null after reset included.
      BcUtils.maybeAddExtendedKeyUsageExtension( gen, getExtendedKeyUsages() );

      // subject name alternative name extension
      BcUtils.maybeAddAlternativeSubjectNameExtension( gen,
                                                       getAltSubjNameEmails(),
                                                       getAltSubjNameDNSNames(),
                                                       getAltSubjNameOtherNamePrincipals() );

      // CRL Distribution Point extension
      BcUtils.maybeAddCRLDistributionPointsExtension( gen, getCRLDistributionPoints() );

      // Same signer setup as in crl.
      AlgorithmIdentifier signatureAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find( CERT_SIGNATURE_ALGORITHM );
      AlgorithmIdentifier digestAlgId = new DefaultDigestAlgorithmIdentifierFinder().find( signatureAlgId );
      AsymmetricKeyParameter privateKeyParam = PrivateKeyFactory.createKey( caPrivKey.getEncoded() );
      ContentSigner signer = new BcRSAContentSignerBuilder( signatureAlgId, digestAlgId ).build( privateKeyParam );

      if ( log.isDebugEnabled() )
      {
        log.debug( "Signing certificate: {}{}", CommonConst.NL, cert );
      }

      X509CertificateHolder signedCertHolder = gen.build( signer );
      signedCert = BcUtils.convertCertificateHolder2Certificate( signedCertHolder );
    }

    catch ( Exception e )
    {
      // Signing failures leave the method here, so signedCert is always assigned before the
      // verification step runs.
      throw new XSecurityException( "Error signing certificate: " + CommonConst.NL + cert, e );
    }

    try
    {
      if ( log.isDebugEnabled() )
      {
        log.debug( "About to verify signed certificate: {}{}", CommonConst.NL, signedCert );
      }

      // Checks the new signature with the CA public key. If the stored private key does not belong
      // to that public key, this throws GeneralSecurityException, which is rethrown as
      // XSecurityException.
      signedCert.verify( getCaPublicKey() );
    }

    catch ( GeneralSecurityException e )
    {
      throw new XSecurityException( "Error verifying signed certificate: " + CommonConst.NL + signedCert, e );
    }

    if ( log.isDebugEnabled() )
    {
      log.debug( "Successfully signed certificate: {}{}", CommonConst.NL, signedCert );
    }

    return signedCert;
  }


  /**
   * Returns the Distinguished Name (DN) of the issuer of the CA certificate.
   */
  private X509Principal getCaIssuer()
      throws XSecurityException
  {
    // Reads the issuer name of the CA certificate itself through BcUtils, not the name the CA
    // issues under.
    return BcUtils.getCertIssuer( getCaCertificate() );
  }

  /**
   * Returns the Distinguished Name (DN) of the Certificate Authority.
   */
  private X500Principal getCaSubject()
      throws XSecurityException
  {
    // The CA certificate's subject is the name the CA issues under, and crl uses it as the
    // revocation list's issuer.
    return BcUtils.getCertSubject( getCaCertificate() );
  }
}
