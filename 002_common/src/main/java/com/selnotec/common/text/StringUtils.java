package com.selnotec.common.text;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * String helpers.
 */
public class StringUtils
{
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  private StringUtils()
  {
  }

  /**
   * Returns {@code true} if the string is {@code null}, empty or whitespace only.
   */
  public static boolean isBlank( String s )
  {
    return s == null || s.trim().isEmpty();
  }

  /**
   * Returns {@code true} if the string has a character other than whitespace.
   */
  public static boolean isNotBlank( String s )
  {
    return !isBlank( s );
  }

  /**
   * Returns the text of an array for logs; null-safe.
   */
  public static String dump( Object... objects )
  {
    return Arrays.deepToString( objects );
  }

  /**
   * Returns the lower-case hexadecimal text of the bytes.
   */
  public static String toHexString( byte[] bytes )
  {
    char[] chars = new char[bytes.length * 2];
    for ( int i = 0; i < bytes.length; i++ )
    {
      chars[i * 2] = HEX_DIGITS[( bytes[i] >> 4 ) & 0x0f];
      chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
    }
    return new String( chars );
  }

  /**
   * Returns the bytes of hexadecimal text; the inverse of {@link #toHexString(byte[])}.
   *
   * @throws IllegalArgumentException thrown if the text is not an even number of hexadecimal digits
   */
  public static byte[] fromHexString( String hex )
  {
    if ( hex.length() % 2 != 0 )
    {
      throw new IllegalArgumentException( "Odd number of hexadecimal digits." );
    }
    byte[] bytes = new byte[hex.length() / 2];
    for ( int i = 0; i < bytes.length; i++ )
    {
      bytes[i] = (byte) ( ( hexDigit( hex.charAt( i * 2 ) ) << 4 ) | hexDigit( hex.charAt( i * 2 + 1 ) ) );
    }
    return bytes;
  }

  /**
   * Decodes UTF-8 bytes.
   */
  public static String stringFromUtf8( byte[] bytes )
  {
    return new String( bytes, StandardCharsets.UTF_8 );
  }

  private static int hexDigit( char c )
  {
    int digit = Character.digit( c, 16 );
    if ( digit < 0 )
    {
      throw new IllegalArgumentException( "Not a hexadecimal digit: " + c );
    }
    return digit;
  }
}
