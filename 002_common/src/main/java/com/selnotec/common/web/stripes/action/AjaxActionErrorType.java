package com.selnotec.common.web.stripes.action;

import com.selnotec.common.type.enums.StringEnum;

/**
 * <p>
 * This enum types enumerates all possible AJAX request error types.
 * </p>
 */
public enum AjaxActionErrorType
    implements StringEnum
{
  /**
   * Application error.
   */
  APPLICATION( "APPLICATION" ),

  /**
   * An application exception was thrown while executing the action bean event handler method.
   */
  EXCEPTION( "EXCEPTION" ),

  /**
   * One or more validation errors.
   */
  VALIDATION( "VALIDATION" ),

  /**
   * Unrecognized event name.
   */
  UNRECOGNIZED_EVENT( "UNRECOGNIZED_EVENT" ),

  /**
   * Not authenticated.
   */
  AUTHENTICATION( "AUTHENTICATION" ),

  /**
   * Not authorized.
   */
  AUTHORIZATION( "AUTHORIZATION" );

  /**
   * This is the string clients receive. Each value equals the constant's name.
   */
  private final String value;

  AjaxActionErrorType( final String value )
  {
    this.value = value;
  }

  /**
   * Get an enum item by value.
   *
   * @param value enum item value.
   *
   * @return an enum item by value.
   */
  public static AjaxActionErrorType fromValue( final String value )
  {
    AjaxActionErrorType[] items = AjaxActionErrorType.values();
    for ( AjaxActionErrorType item : items )
    {
      // Matching is exact and case-sensitive. A null value throws NullPointerException, and an
      // unknown value throws IllegalArgumentException.
      if ( value.equals( item.getValue() ) )
        return ( item );
    }

    throw new IllegalArgumentException( "No item with value: " + value + " defined in enum: " + AjaxActionErrorType.class.getSimpleName() );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName()
  {
    return ( name() );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getOrdinal()
  {
    // Ordinals follow declaration order, so reordering the constants changes these results.
    return ( ordinal() );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getValue()
  {
    return ( value );
  }
}
