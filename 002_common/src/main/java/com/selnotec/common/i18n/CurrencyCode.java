/*
 * Currency codes offered through StringEnum; each constant's value equals its own name, so getName
 * and getValue return the same text.
 */
package com.selnotec.common.i18n;

import com.selnotec.common.type.enums.StringEnum;

/**
 * ISO 4217 currency codes.
 */
public enum CurrencyCode
    implements StringEnum
{
  CHF( "CHF" ),
  CZK( "CZK" ),
  EUR( "EUR" ),
  GBP( "GBP" ),
  JPY( "JPY" ),
  USD( "USD" );

  private final String value;

  CurrencyCode( String value )
  {
    this.value = value;
  }

  @Override
  public String getName()
  {
    return name();
  }

  @Override
  public int getOrdinal()
  {
    // Follows declaration order, so inserting a constant shifts later ordinals.
    return ordinal();
  }

  @Override
  public String getValue()
  {
    return value;
  }
}
