/*
 * Converts this application's CA settings (key usages, extended key usages, CRL reason codes, CRL
 * URLs, alternative names) into Bouncy Castle ASN.1 X.509 objects. It also turns Bouncy Castle
 * certificate and CRL holders into JCA objects. The maybeAdd methods are the entry points for
 * building a certificate: each skips null or empty input, delegates to a convert method, adds the
 * result as a non-critical extension on the caller's builder, and wraps CertIOException in
 * XSecurityException. The class holds no state; every member is static.
 */
package com.selnotec.common.security.ca.bouncycastle;

import com.selnotec.common.CommonConst;
import com.selnotec.common.security.XSecurityException;
import com.selnotec.common.security.ca.CRLReasonCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.bc.BcX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.PrincipalUtil;
import org.bouncycastle.jce.X509Principal;

public final class BcUtils
{
  /**
   * Private so the class cannot be instantiated.
   */
  private BcUtils()
  {
  }

  /**
   * Builds one DistributionPoint per URL, in list order. Each point holds only a full name with
   * the URL text as a URI general name encoded as an IA5String; the reasons and CRL issuer fields
   * are left null. An empty list yields a CRLDistPoint with no points, and a null list throws
   * NullPointerException at urls.size().
   */
  public static CRLDistPoint convertCRLDistributionPoint( List<URL> urls )
  {
    List<DistributionPoint> points = new ArrayList<DistributionPoint>( urls.size() );

    for ( URL url : urls )
    {
      GeneralName crlUrl = new GeneralName( GeneralName.uniformResourceIdentifier, new DERIA5String( url.toString() ) );
      GeneralNames gns = new GeneralNames( crlUrl );
      DistributionPointName dpn = new DistributionPointName( DistributionPointName.FULL_NAME, gns );
      points.add( new DistributionPoint( dpn, null, null ) );
    }

    return new CRLDistPoint( points.toArray( new DistributionPoint[ points.size() ] ) );
  }

  /**
   * Maps each application reason code to the matching Bouncy Castle integer constant, for example
   * KEY_COMPROMISE to CRLReason.keyCompromise. A null argument throws NullPointerException at the
   * switch.
   */
  public static int convertCRLReasonCode( CRLReasonCode reasonCode )
  {
    switch ( reasonCode )
    {
      case AA_COMPROMISE:

        return CRLReason.aACompromise;

      case AFFILIATION_CHANGED:

        return CRLReason.affiliationChanged;

      case CA_COMPROMISE:

        return CRLReason.cACompromise;

      case CERTIFICATE_HOLD:

        return CRLReason.certificateHold;

      case CESSATION_OF_OPERATION:

        return CRLReason.cessationOfOperation;

      case KEY_COMPROMISE:

        return CRLReason.keyCompromise;

      case PRIVILEDGE_WITHDRAWN:

        return CRLReason.privilegeWithdrawn;

      case REMOVE_FROM_CRL:

        return CRLReason.removeFromCRL;

      case SUPERSEDED:

        return CRLReason.superseded;

      case UNSPECIFIED:

        return CRLReason.unspecified;
    }

    // Reached only for an enum constant that has no case above.
    throw new IllegalArgumentException( "CRL reason code: " + reasonCode.getValue() + '(' + reasonCode.name() + ") not recognized" );
  }

  /**
   * Creates a new converter on every call; encoding problems surface as CertificateException to
   * the caller.
   */
  public static X509Certificate convertCertificateHolder2Certificate( X509CertificateHolder certHolder )
      throws CertificateException
  {
    return new JcaX509CertificateConverter().getCertificate( certHolder );
  }

  public static X509CRL convertCrlHolder2Crl( X509CRLHolder crlHolder )
      throws CRLException
  {
    return new JcaX509CRLConverter().getCRL( crlHolder );
  }

  /**
   * Tests for each supported purpose in the fixed order below, so the encoded order does not
   * depend on the set's iteration order. Constants not tested here are ignored. An empty set
   * yields an extension with no purposes, which is why the maybeAdd caller checks for emptiness
   * first.
   */
  public static ExtendedKeyUsage convertExtendedKeyUsage( Set<com.selnotec.common.security.ca.ExtendedKeyUsage> keyUsages )
  {
    Vector<KeyPurposeId> usages = new Vector<KeyPurposeId>( keyUsages.size() );

    if ( keyUsages.contains( com.selnotec.common.security.ca.ExtendedKeyUsage.CLIENT_AUTHENTICATION ) )
    {
      usages.add( KeyPurposeId.id_kp_clientAuth );
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.ExtendedKeyUsage.CODE_SIGNING ) )
    {
      usages.add( KeyPurposeId.id_kp_codeSigning );
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.ExtendedKeyUsage.EMAIL_PROTECTION ) )
    {
      usages.add( KeyPurposeId.id_kp_emailProtection );
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.ExtendedKeyUsage.IPSEC_END_SYSTEM ) )
    {
      usages.add( KeyPurposeId.id_kp_ipsecEndSystem );
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.ExtendedKeyUsage.IPSEC_TUNNEL ) )
    {
      usages.add( KeyPurposeId.id_kp_ipsecTunnel );
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.ExtendedKeyUsage.IPSEC_USER ) )
    {
      usages.add( KeyPurposeId.id_kp_ipsecUser );
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.ExtendedKeyUsage.OCSP_SIGNING ) )
    {
      usages.add( KeyPurposeId.id_kp_OCSPSigning );
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.ExtendedKeyUsage.SERVER_AUTHENTICATION ) )
    {
      usages.add( KeyPurposeId.id_kp_serverAuth );
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.ExtendedKeyUsage.SMART_CARD_LOGON ) )
    {
      usages.add( KeyPurposeId.id_kp_smartcardlogon );
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.ExtendedKeyUsage.TIMESTAMPING ) )
    {
      usages.add( KeyPurposeId.id_kp_timeStamping );
    }

    return new ExtendedKeyUsage( usages );
  }

  /**
   * Combines the Bouncy Castle bit masks with OR into one int. For example, {DIGITAL_SIGNATURE,
   * KEY_ENCIPHERMENT} gives 128 | 32 = 160. An empty set gives 0.
   */
  public static KeyUsage convertKeyUsage( Set<com.selnotec.common.security.ca.KeyUsage> keyUsages )
  {
    int value = 0;

    if ( keyUsages.contains( com.selnotec.common.security.ca.KeyUsage.CRL_SIGN ) )
    {
      value |= KeyUsage.cRLSign;
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.KeyUsage.DATA_ENCIPHERMENT ) )
    {
      value |= KeyUsage.dataEncipherment;
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.KeyUsage.DECIPHER_ONLY ) )
    {
      value |= KeyUsage.decipherOnly;
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.KeyUsage.DIGITAL_SIGNATURE ) )
    {
      value |= KeyUsage.digitalSignature;
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.KeyUsage.ENCIPHER_ONLY ) )
    {
      value |= KeyUsage.encipherOnly;
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.KeyUsage.KEY_AGREEMENT ) )
    {
      value |= KeyUsage.keyAgreement;
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.KeyUsage.KEY_CERT_SIGN ) )
    {
      value |= KeyUsage.keyCertSign;
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.KeyUsage.KEY_ENCIPHERMENT ) )
    {
      value |= KeyUsage.keyEncipherment;
    }

    if ( keyUsages.contains( com.selnotec.common.security.ca.KeyUsage.NON_REPUDIATION ) )
    {
      value |= KeyUsage.nonRepudiation;
    }

    return new KeyUsage( value );
  }

  /**
   * Reads the key's encoded SubjectPublicKeyInfo through an ASN1InputStream, then lets
   * AuthorityKeyIdentifier derive the key identifier from it. Read errors are wrapped with the
   * key's text in the message.
   */
  public static AuthorityKeyIdentifier createAuthorityKeyId( PublicKey pubKey )
      throws XSecurityException
  {
    try
    {
      ByteArrayInputStream bIn = new ByteArrayInputStream( pubKey.getEncoded() );
      SubjectPublicKeyInfo info = new SubjectPublicKeyInfo( ( ASN1Sequence ) new ASN1InputStream( bIn ).readObject() );
      return new AuthorityKeyIdentifier( info );
    }
    catch ( IOException e )
    {
      throw new XSecurityException( "Error creating authority key identifier from public key: " + pubKey, e );
    }
  }

  /**
   * Sets only the CA flag; no path length constraint is added.
   */
  public static BasicConstraints createBasicConstraints( boolean isCA )
  {
    return new BasicConstraints( isCA );
  }

  /**
   * Parses the encoded key bytes directly with getInstance, unlike createAuthorityKeyId, and lets
   * BcX509ExtensionUtils compute the identifier. For the same key this value can be set as both
   * subject and authority identifier, as the self-signed factory does.
   */
  public static SubjectKeyIdentifier createSubjectKeyId( PublicKey pubKey )
  {
    SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance( pubKey.getEncoded() );
    return new BcX509ExtensionUtils().createSubjectKeyIdentifier( info );
  }

  /**
   * Returns Bouncy Castle's X509Principal for the issuer rather than a JCA principal; encoding
   * failures are wrapped with the full certificate text.
   */
  public static X509Principal getCertIssuer( X509Certificate cert )
      throws XSecurityException
  {
    try
    {
      return PrincipalUtil.getIssuerX509Principal( cert );
    }
    catch ( CertificateEncodingException e )
    {
      throw new XSecurityException( "Error extracting issuer DN from certificate: " + CommonConst.NL + cert, e );
    }
  }

  /**
   * Unlike getCertIssuer, this uses the JCA accessor directly and declares no checked exception.
   */
  public static X500Principal getCertSubject( X509Certificate cert )
  {
    return cert.getSubjectX500Principal();
  }

  /**
   * Collects names in a fixed order: DNS names, then email addresses, then user principal names;
   * null or empty lists are skipped. For example, two DNS names and one principal give three
   * GeneralNames, with the DNS names first. The extension is added, non-critical, only when at
   * least one name was collected.
   */
  public static void maybeAddAlternativeSubjectNameExtension( X509v3CertificateBuilder gen, List<String> emails, List<String> dnsNames,
                                                              List<String> principals )
      throws XSecurityException
  {
    List<ASN1Encodable> encodables = new ArrayList<ASN1Encodable>();

    if ( dnsNames != null && !dnsNames.isEmpty() )
    {
      for ( String dnsName : dnsNames )
      {
        encodables.add( new GeneralName( GeneralName.dNSName, dnsName ) );
      }
    }

    if ( emails != null && !emails.isEmpty() )
    {
      for ( String email : emails )
      {
        encodables.add( new GeneralName( GeneralName.rfc822Name, email ) );
      }
    }

    if ( principals != null && !principals.isEmpty() )
    {
      for ( String principal : principals )
      {
        // otherName carrying a Microsoft UPN (user principal name)
        DERSequence seq = new DERSequence( new ASN1Encodable[] {
            new ASN1ObjectIdentifier( "1.3.6.1.4.1.311.20.2.3" ),
            new DERTaggedObject( true, 0, new DERUTF8String( principal ) )
        } );
        // The sequence pairs the OID with the principal as an explicitly tagged [0] UTF8String,
        // the otherName layout.
        encodables.add( new GeneralName( GeneralName.otherName, seq ) );
      }
    }

    // Prevents adding an empty subject alternative name extension.
    if ( !encodables.isEmpty() )
    {
      GeneralNames subjectAltNames = new GeneralNames( encodables.toArray( new GeneralName[ encodables.size() ] ) );

      try
      {
        gen.addExtension( Extension.subjectAlternativeName, false, subjectAltNames );
      }
      catch ( CertIOException e )
      {
        throw new XSecurityException( "Error adding alternative subject name extension.", e );
      }
    }
  }

  /**
   * Adds the CRL URLs as a non-critical extension only when the list is non-null and non-empty;
   * otherwise the builder is left unchanged.
   */
  public static void maybeAddCRLDistributionPointsExtension( X509v3CertificateBuilder gen, List<URL> crlDistrPoints )
      throws XSecurityException
  {
    if ( crlDistrPoints != null && !crlDistrPoints.isEmpty() )
    {
      try
      {
        gen.addExtension( Extension.cRLDistributionPoints, false, convertCRLDistributionPoint( crlDistrPoints ) );
      }
      catch ( CertIOException e )
      {
        throw new XSecurityException( "Error adding CRL distribution points extension.", e );
      }
    }
  }

  /**
   * Follows the same guard-then-add pattern as the CRL method, using convertExtendedKeyUsage for
   * the value.
   */
  public static void maybeAddExtendedKeyUsageExtension( X509v3CertificateBuilder gen, Set<com.selnotec.common.security.ca.ExtendedKeyUsage> keyUsages )
      throws XSecurityException
  {
    if ( keyUsages != null && !keyUsages.isEmpty() )
    {
      try
      {
        gen.addExtension( Extension.extendedKeyUsage, false, convertExtendedKeyUsage( keyUsages ) );
      }
      catch ( CertIOException e )
      {
        throw new XSecurityException( "Error adding extended key usage extension.", e );
      }
    }
  }

  /**
   * Marked non-critical here.
   */
  public static void maybeAddKeyUsageExtension( X509v3CertificateBuilder gen, Set<com.selnotec.common.security.ca.KeyUsage> keyUsages )
      throws XSecurityException
  {
    if ( keyUsages != null && !keyUsages.isEmpty() )
    {
      try
      {
        gen.addExtension( Extension.keyUsage, false, convertKeyUsage( keyUsages ) );
      }
      catch ( CertIOException e )
      {
        throw new XSecurityException( "Error adding key usage extension.", e );
      }
    }
  }
}
