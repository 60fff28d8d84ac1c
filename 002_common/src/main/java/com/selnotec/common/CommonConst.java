package com.selnotec.common;

/**
 * Constants shared across the library.
 */
public interface CommonConst
{
  /**
   * The platform line separator.
   */
  public static final String NL = System.getProperty( "line.separator" );

  /**
   * An empty string array.
   */
  public static final String[] EMPTY_STRING_ARRAY = new String[0];
}
