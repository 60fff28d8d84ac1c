/*
 * Key usages a certificate can carry, as StringEnum constants whose values repeat their names, so
 * getName and getValue return the same text.
 */
package com.selnotec.common.security.ca;

import com.selnotec.common.type.enums.StringEnum;

/**
 * X.509 certificate key usages.
 */
public enum KeyUsage
    implements StringEnum
{
  CRL_SIGN( "CRL_SIGN" ),
  DATA_ENCIPHERMENT( "DATA_ENCIPHERMENT" ),
  DECIPHER_ONLY( "DECIPHER_ONLY" ),
  DIGITAL_SIGNATURE( "DIGITAL_SIGNATURE" ),
  ENCIPHER_ONLY( "ENCIPHER_ONLY" ),
  KEY_AGREEMENT( "KEY_AGREEMENT" ),
  KEY_CERT_SIGN( "KEY_CERT_SIGN" ),
  KEY_ENCIPHERMENT( "KEY_ENCIPHERMENT" ),
  NON_REPUDIATION( "NON_REPUDIATION" );


  private final String value;


  KeyUsage( String value )
  {
    this.value = value;
  }


  public String getName()
  {
    return name();
  }

  /**
   * Position in declaration order; adding a constant earlier shifts later ordinals.
   */
  public int getOrdinal()
  {
    return ordinal();
  }

  public String getValue()
  {
    return value;
  }
}
