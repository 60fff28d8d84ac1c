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

  public static CurrencyCode fromValue( String value )
  {
    CurrencyCode[] items = values();
    for ( CurrencyCode item : items )
    {
      if ( value.equals( item.getValue() ) )
      {
        return item;
      }
    }

    throw new IllegalArgumentException( "No item with value: " + value + " defined in enum: " + CurrencyCode.class.getSimpleName() );
  }

  @Override
  public String getName()
  {
    return name();
  }

  @Override
  public int getOrdinal()
  {
    return ordinal();
  }

  @Override
  public String getValue()
  {
    return value;
  }
}
