package com.selnotec.common.security.ca;

import com.selnotec.common.security.XSecurityException;

import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Base abstract class implementing a X.509 certificate factory.
 */
public abstract class X509CertificateFactory
{
  /**
   * These fields accept any Set implementation, not only EnumSet, and hold exactly what the
   * setters were passed.
   */
  private Set<KeyUsage> keyUsages;
  private Set<ExtendedKeyUsage> extKeyUsages;

  private List<String> altSubjNameDNSNames;
  private List<String> altSubjNameEmails;
  private List<String> altSubjNameOtherNamePrincipals;

  private List<URL> crlDistributionPoints;


  /**
   * Resets the certificate factory to make it reusable between multiple sequential signing operations.
   */
  public void reset()
  {
    // This class holds no keys, so after reset() the instance has the same state as a newly
    // constructed one.
    keyUsages = null;
    extKeyUsages = null;
    altSubjNameDNSNames = null;
    altSubjNameEmails = null;
    altSubjNameOtherNamePrincipals = null;
    crlDistributionPoints = null;
  }


  /**
   * Returns the set of Extended Key Usages to be set on all signed X.509v3 certificates.
   *
   * @return the set of Extended Key Usages to be set on all signed X.509v3 certificates.
   */
  public Set<ExtendedKeyUsage> getExtendedKeyUsages()
  {
    // Returns null if never set or after reset().
    return extKeyUsages;
  }


  /**
   * Returns the set of Key Usages to be set on all signed X.509v3 certificates.
   *
   * @return the set of Key Usages to be set on all signed X.509v3 certificates.
   */
  public Set<KeyUsage> getKeyUsages()
  {
    // Returns the set exactly as passed to setKeyUsages, with no copy made.
    return keyUsages;
  }


  /**
   * Returns a list of Alternative Subject Name (ASN) DNS names to be used in all signed certificates
   *
   * @return a list of Alternative Subject Name (ASN) DNS names to be used in all signed certificates.
   */
  public List<String> getAltSubjNameDNSNames()
  {
    // Returns the stored list itself, so changes made through it affect later certificates.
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
   * Sets the set of Extended Key Usages to be set on all signed X.509v3 certificates.
   *
   * @param extKeyUsages the set of Extended Key Usages to be set on all signed X.509v3 certificates.
   */
  public void setExtendedKeyUsages( Set<ExtendedKeyUsage> extKeyUsages )
  {
    // Stored by reference, and null clears the setting.
    this.extKeyUsages = extKeyUsages;
  }

  /**
   * Sets the set of Key Usages to be set on all signed X.509v3 certificates.
   *
   * @param keyUsages the set of Key Usages to be set on all signed X.509v3 certificates.
   */
  public void setKeyUsages( Set<KeyUsage> keyUsages )
  {
    this.keyUsages = keyUsages;
  }

  /**
   * Sets the set of Alternative Subject Name (ASN) DNS names to be used in all signed certificates.
   *
   * @param nameList a list of Alternative Subject Name (ASN) DNS names to be used in all signed certificates.
   */
  public void setAltSubjNameDNSNames( List<String> nameList )
  {
    // The list is kept by reference. Changes the caller makes afterwards show up in certificates
    // created later.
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
    // Stored as given, and reset() sets it back to null.
    crlDistributionPoints = urlList;
  }


  /**
   * Creates a self-signed X.509 certificate using the specified key-pair and other parameters.
   *
   * @param keyPair      public and private keys of the newly created self-signed X.509 certificate.
   * @param serialNumber serial number to use for the self-signed certificate.
   * @param subjectDn    Distinguished Name (DN) to use in the certificate Subject part.
   * @param validFrom    start validity date.
   * @param validTo      end validity date.
   * @return a new self-signed X.509 certificate.
   * @throws XSecurityException if the certificate could not be created.
   */
  public abstract X509Certificate createSelfSignedCertificate( KeyPair keyPair,
                                                               BigInteger serialNumber,
                                                               String subjectDn,
                                                               Date validFrom,
                                                               Date validTo )
      throws XSecurityException;
}
