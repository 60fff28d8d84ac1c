/*
 * Extended key usages a certificate can carry, offered through StringEnum; each value is identical
 * to its constant name, so getName and getValue return the same text.
 */
package com.selnotec.common.security.ca;

import com.selnotec.common.type.enums.StringEnum;

/**
 * X.509 certificate extended key usages.
 */
public enum ExtendedKeyUsage
    implements StringEnum
{
  CLIENT_AUTHENTICATION( "CLIENT_AUTHENTICATION" ),
  CODE_SIGNING( "CODE_SIGNING" ),
  EMAIL_PROTECTION( "EMAIL_PROTECTION" ),
  IPSEC_END_SYSTEM( "IPSEC_END_SYSTEM" ),
  IPSEC_TUNNEL( "IPSEC_TUNNEL" ),
  IPSEC_USER( "IPSEC_USER" ),
  OCSP_SIGNING( "OCSP_SIGNING" ),
  SERVER_AUTHENTICATION( "SERVER_AUTHENTICATION" ),
  SMART_CARD_LOGON( "SMART_CARD_LOGON" ),
  TIMESTAMPING( "TIMESTAMPING" );


  private final String value;


  ExtendedKeyUsage( String value )
  {
    this.value = value;
  }


  public String getName()
  {
    return name();
  }

  /**
   * Follows declaration order, alphabetical here; inserting a constant shifts the ordinals of
   * those after it.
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
