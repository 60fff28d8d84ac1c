package com.selnotec.common.security.ca;

import com.selnotec.common.security.XSecurityException;

import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * Base abstract class implementing a Certificate Authority (CA) abstraction.
 */
public abstract class Ca
{
  /**
   * The key pair and certificate are set once by the constructor and are never cleared by reset().
   */
  private KeyPair caKeyPair;
  private X509Certificate caCert;

  /**
   * The settings below are applied to every certificate signed until they are replaced by a setter
   * or cleared by reset().
   */
  private EnumSet<KeyUsage> keyUsages;
  private EnumSet<ExtendedKeyUsage> extKeyUsages;

  private List<String> altSubjNameDNSNames;
  private List<String> altSubjNameEmails;
  private List<String> altSubjNameOtherNamePrincipals;

  private List<URL> crlDistributionPoints;


  /**
   * Neither argument is checked for null. A null key pair only fails later, when getCaPublicKey or
   * getCaPrivateKey is called.
   */
  protected Ca( KeyPair caKeyPair, X509Certificate caCert )
  {
    this.caKeyPair = caKeyPair;
    this.caCert = caCert;
  }

  /**
   * Signs the submitted X.509v3 certificate using the CA private key and returns a new signed X.509v3 certificate.
   *
   *
   * @param cert         an unsigned X.509v3 certificate.
   * @param serialNumber serial number to use to sign the certificate.
   * @param validTo      date to validate the certificate to.
   * @param ca           {@code true} if the certificate should be marked as a CA certificate, {@code false} otherwise.
   * @return a new signed X.509v3 certificate.
   * @throws XSecurityException if the certificate could not be created.
   */
  public abstract X509Certificate sign( X509Certificate cert,
                                        BigInteger serialNumber,
                                        Date validTo,
                                        boolean ca )
      throws XSecurityException;


  /**
   * Creates a X.509 Certificate Revocation List signed with the CA private key.
   *
   *
   * @param crlSerialNumbers list of serial numbers of the X.509 certificates that should be marked as revoked in the
   *                         Certificate Revocation List.
   * @param revokeDates      revocation dates of revoked X.509 certificates, whose serial numbers are present in the
   *                         {@code crlSerialNumbers} parameter.
   * @param reasonCodes      revocation reasons of client certificates.
   * @return a new X.509 Certificate Revocation List.
   * @throws XSecurityException if the Certificate Revocation List could not be generated.
   */
  public abstract X509CRL crl( List<BigInteger> crlSerialNumbers,
                               List<Date> revokeDates,
                               List<CRLReasonCode> reasonCodes )
      throws XSecurityException;

  /**
   * Creates a PKCS#10 Certificate Signing Request (CSR) for the X.509v3 certificate and returns the CSR in PEM format.
   *
   *
   * @param subjectKeyPair subject's key-pair containing the private key that should be used to sign the CSR.
   * @param subjectCert    subject's certificate containing the Distinguished Name (DN) to be used by the CSR.
   * @return the created CSR in PEM format.
   * @throws XSecurityException if the CSR could not be generated.
   */
  public abstract String csr( KeyPair subjectKeyPair, X509Certificate subjectCert )
      throws XSecurityException;

  /**
   * Resets the CA instance to make the instance reusable between multiple sequential signing operations.
   */
  public void reset()
  {
    // Clears only the per-signing settings and keeps the CA key pair and certificate. This state
    // is shared by the whole instance, so two signings that need different settings must not
    // overlap on one instance.
    keyUsages = null;
    extKeyUsages = null;
    altSubjNameDNSNames = null;
    altSubjNameEmails = null;
    altSubjNameOtherNamePrincipals = null;
    crlDistributionPoints = null;
  }


  /**
   * Returns the CA certificate.
   *
   * @return the CA certificate.
   */
  public X509Certificate getCaCertificate()
  {
    return caCert;
  }

  /**
   * Returns a list of Alternative Subject Name (ASN) DNS names to be used in all signed certificates
   *
   * @return a list of Alternative Subject Name (ASN) DNS names to be used in all signed certificates.
   */
  public List<String> getAltSubjNameDNSNames()
  {
    // Returns the list that was stored, not a copy. Returns null if it was never set or after
    // reset().
    return altSubjNameDNSNames;
  }

  /**
   * Returns a list of ALternative Subject Name (ASN) Emails to be used in all signed certificates.
   *
   * @return a list of ALternative Subject Name (ASN) Emails to be used in all signed certificates.
   */
  public List<String> getAltSubjNameEmails()
  {
    return altSubjNameEmails;
  }

  /**
   * Returns a list of Alternative Subject Name (ASN) "other name" principals to be used in all signed certificates.
   *
   * @return a list of Alternative Subject Name (ASN) "other name" principals to be used in all signed certificates.
   */
  public List<String> getAltSubjNameOtherNamePrincipals()
  {
    return altSubjNameOtherNamePrincipals;
  }

  /**
   * Returns a list of CRL Distribution Points.
   *
   * @return a list of CRL Distribution Points.
   */
  public List<URL> getCRLDistributionPoints()
  {
    return crlDistributionPoints;
  }

  /**
   * Returns the public key associated with the CA certificate.
   *
   * @return the public key associated with the CA certificate.
   */
  public PublicKey getCaPublicKey()
  {
    // Nothing here checks that this key matches the public key in the CA certificate.
    return caKeyPair.getPublic();
  }

  /**
   * Returns the CA private key.
   *
   * @return the CA private key.
   */
  protected PrivateKey getCaPrivateKey()
  {
    // Protected so that only subclasses can reach the private key when signing.
    return caKeyPair.getPrivate();
  }

  /**
   * Returns the set of Extended Key Usages to be set on all signed X.509v3 certificates.
   *
   * @return the set of Extended Key Usages to be set on all signed X.509v3 certificates.
   */
  public EnumSet<ExtendedKeyUsage> getExtendedKeyUsages()
  {
    // Returns null if never set or after reset(). Otherwise returns the same set the caller passed
    // in.
    return extKeyUsages;
  }

  /**
   * Returns the set of Key Usages to be set on all signed X.509v3 certificates.
   *
   * @return the set of Key Usages to be set on all signed X.509v3 certificates.
   */
  public EnumSet<KeyUsage> getKeyUsages()
  {
    return keyUsages;
  }

  /**
   * Sets the set of Alternative Subject Name (ASN) DNS names to be used in all signed certificates.
   *
   * @param nameList a list of Alternative Subject Name (ASN) DNS names to be used in all signed certificates.
   */
  public void setAltSubjNameDNSNames( List<String> nameList )
  {
    // The list is stored by reference. Later changes the caller makes to it show up in the next
    // signing.
    altSubjNameDNSNames = nameList;
  }

  /**
   * Sets the list of ALternative Subject Name (ASN) Emails to be used in all signed certificates.
   *
   * @param nameList a list of ALternative Subject Name (ASN) Emails to be used in all signed certificates.
   */
  public void setAltSubjNameEmails( List<String> nameList )
  {
    altSubjNameEmails = nameList;
  }

  /**
   * Sets a list of Alternative Subject Name (ASN) "other name" principals to be used in all signed certificates.
   *
   * @param nameList a list of Alternative Subject Name (ASN) "other name" principals to be used in all signed
   *                 certificates.
   */
  public void setAltSubjNameOtherNamePrincipals( List<String> nameList )
  {
    altSubjNameOtherNamePrincipals = nameList;
  }

  /**
   * Sets a list of CRL Distribution Points.
   */
  public void setCRLDistributionPoints( List<URL> urlList )
  {
    // The list is stored by reference, as with the other setters, and null clears it.
    crlDistributionPoints = urlList;
  }

  /**
   * Sets the set of Extended Key Usages to be set on all signed X.509v3 certificates.
   *
   * @param extKeyUsages the set of Extended Key Usages to be set on all signed X.509v3 certificates.
   */
  public void setExtendedKeyUsages( EnumSet<ExtendedKeyUsage> extKeyUsages )
  {
    // Stored as given with no copy, so the caller should not modify the set while certificates are
    // being signed.
    this.extKeyUsages = extKeyUsages;
  }

  /**
   * Sets the set of Key Usages to be set on all signed X.509v3 certificates.
   *
   * @param keyUsages the set of Key Usages to be set on all signed X.509v3 certificates.
   */
  public void setKeyUsages( EnumSet<KeyUsage> keyUsages )
  {
    this.keyUsages = keyUsages;
  }
}
