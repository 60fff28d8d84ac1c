package com.selnotec.common;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;

/**
 * General utility methods: resources, null-safe comparisons and stack traces.
 */
public class CommonUtils
{
  private CommonUtils()
  {
  }

  /**
   * Opens a classpath resource by its absolute path (a leading slash is optional).
   *
   * @param resourcePath the resource path
   *
   * @return the resource stream; never {@code null}
   *
   * @throws IOException thrown if the resource cannot be found
   */
  public static InputStream getResourceAsStream( String resourcePath )
    throws IOException
  {
    String path = resourcePath.startsWith( "/" ) ? resourcePath.substring( 1 ) : resourcePath;
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    InputStream ins = loader != null ? loader.getResourceAsStream( path ) : null;
    if ( ins == null )
    {
      ins = CommonUtils.class.getClassLoader().getResourceAsStream( path );
    }
    return notNull( ins, resourcePath );
  }

  /**
   * Opens a classpath resource by its absolute path as a reader.
   *
   * @param resourcePath the resource path
   * @param charset      the resource encoding
   *
   * @return the resource reader; never {@code null}
   *
   * @throws IOException thrown if the resource cannot be found
   */
  public static Reader getResourceAsReader( String resourcePath, Charset charset )
    throws IOException
  {
    return new InputStreamReader( getResourceAsStream( resourcePath ), charset );
  }

  /**
   * Opens a resource as a reader, looked up by the rules of {@link Class#getResourceAsStream(String)}: relative to the
   * package of {@code relativeTo} unless the path starts with a slash.
   *
   * @param resourcePath the resource path
   * @param relativeTo   the class the path is relative to
   * @param charset      the resource encoding
   *
   * @return the resource reader; never {@code null}
   *
   * @throws IOException thrown if the resource cannot be found
   */
  public static Reader getResourceAsReader( String resourcePath, Class<?> relativeTo, Charset charset )
    throws IOException
  {
    return new InputStreamReader( notNull( relativeTo.getResourceAsStream( resourcePath ), resourcePath ), charset );
  }

  /**
   * Returns the stack trace of the specified throwable as text.
   *
   * @param t the throwable
   *
   * @return the stack trace text
   */
  public static String getStackTrace( Throwable t )
  {
    StringWriter sw = new StringWriter();
    t.printStackTrace( new PrintWriter( sw, true ) );
    return sw.toString();
  }

  /**
   * Null-safe equality; byte arrays are compared by content.
   */
  public static boolean safeEquals( Object o1, Object o2 )
  {
    if ( o1 instanceof byte[] && o2 instanceof byte[] )
    {
      return Arrays.equals( (byte[]) o1, (byte[]) o2 );
    }
    return o1 == null ? o2 == null : o1.equals( o2 );
  }

  /**
   * Null-safe hash code; byte arrays are hashed by content.
   */
  public static int safeHashCode( Object o )
  {
    if ( o instanceof byte[] )
    {
      return Arrays.hashCode( (byte[]) o );
    }
    return o == null ? 0 : o.hashCode();
  }

  /**
   * Null-safe comparison, {@code null} first; strings are compared with the collator of the specified locale.
   */
  @SuppressWarnings( "unchecked" )
  public static int safeCompare( Comparable c1, Comparable c2, Locale locale )
  {
    if ( c1 == null || c2 == null )
    {
      return c1 == null ? ( c2 == null ? 0 : -1 ) : 1;
    }
    if ( c1 instanceof String && c2 instanceof String )
    {
      return Collator.getInstance( locale ).compare( c1, c2 );
    }
    return c1.compareTo( c2 );
  }

  private static InputStream notNull( InputStream ins, String resourcePath )
    throws FileNotFoundException
  {
    if ( ins == null )
    {
      throw new FileNotFoundException( "Resource not found: " + resourcePath );
    }
    return ins;
  }
}
