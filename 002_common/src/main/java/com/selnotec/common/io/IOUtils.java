package com.selnotec.common.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * I/O helpers.
 */
public class IOUtils
{
  private static final Logger log = LoggerFactory.getLogger( IOUtils.class );

  private IOUtils()
  {
  }

  /**
   * Closes the closeable; null-safe, a close error is logged, not thrown.
   */
  public static void close( Closeable closeable )
  {
    if ( closeable != null )
    {
      try
      {
        closeable.close();
      }
      catch ( IOException e )
      {
        log.warn( "Error closing " + closeable, e );
      }
    }
  }

  /**
   * Reads the reader to its end.
   */
  public static String readFully( Reader reader )
    throws IOException
  {
    StringBuilder sb = new StringBuilder();
    char[] buffer = new char[4096];
    int n;
    while ( ( n = reader.read( buffer ) ) != -1 )
    {
      sb.append( buffer, 0, n );
    }
    return sb.toString();
  }

  /**
   * Reads the stream to its end.
   */
  public static byte[] readBytesFully( InputStream ins )
    throws IOException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int n;
    while ( ( n = ins.read( buffer ) ) != -1 )
    {
      bos.write( buffer, 0, n );
    }
    return bos.toByteArray();
  }

  /**
   * Reads the whole file.
   */
  public static byte[] readBytesFully( File file )
    throws IOException
  {
    try ( InputStream ins = new FileInputStream( file ) )
    {
      return readBytesFully( ins );
    }
  }

  /**
   * Writes the text to the file in UTF-8, replacing its content.
   */
  public static void writeFully( File file, String text )
    throws IOException
  {
    Files.write( file.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
  }
}
