/*
 * Enumerates the revocation reasons a caller can attach to a CRL entry. Each constant carries a
 * string value equal to its own name, and fromValue maps such a string back to its constant.
 */
package com.selnotec.common.security.ca;

import com.selnotec.common.type.enums.StringEnum;

/**
 * Client certificate revocation reason codes.
 */
public enum CRLReasonCode
    implements StringEnum
{
  AA_COMPROMISE( "AA_COMPROMISE" ),
  AFFILIATION_CHANGED( "AFFILIATION_CHANGED" ),
  CA_COMPROMISE( "CA_COMPROMISE" ),
  CERTIFICATE_HOLD( "CERTIFICATE_HOLD" ),
  CESSATION_OF_OPERATION( "CESSATION_OF_OPERATION" ),
  KEY_COMPROMISE( "KEY_COMPROMISE" ),
  PRIVILEDGE_WITHDRAWN( "PRIVILEDGE_WITHDRAWN" ),
  REMOVE_FROM_CRL( "REMOVE_FROM_CRL" ),
  SUPERSEDED( "SUPERSEDED" ),
  UNSPECIFIED( "UNSPECIFIED" );


  private final String value;


  CRLReasonCode( String value )
  {
    this.value = value;
  }


  /**
   * Scans every constant in declaration order. Matching is exact and case-sensitive. A null value
   * throws NullPointerException at the equals call, and a string that matches no constant throws
   * IllegalArgumentException rather than returning null.
   */
  public static CRLReasonCode fromValue( String value )
  {
    CRLReasonCode[] items = values();
    for ( CRLReasonCode item : items )
    {
      if ( value.equals( item.getValue() ) )
      {
        return item;
      }
    }

    throw new IllegalArgumentException( "No item with value: " + value + " defined in enum: " + CRLReasonCode.class.getSimpleName() );
  }

  public String getName()
  {
    return name();
  }

  public int getOrdinal()
  {
    return ordinal();
  }

  public String getValue()
  {
    return value;
  }
}
