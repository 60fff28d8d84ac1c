package com.selnotec.common.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that duplicates its data to two other output streams.
 */
public class TeeOutputStream
    extends OutputStream

{
  protected OutputStream outs1;
  protected OutputStream outs2;


  /**
   * Creates an instance of an output stream that duplicates its data to two other output streams.
   *
   * @param outs1 the first output stream.
   * @param outs2 the second output stream.
   */
  public TeeOutputStream( OutputStream outs1, OutputStream outs2 )
  {
    this.outs1 = outs1;
    this.outs2 = outs2;
  }


  /**
   * Both streams are closed regardless. The first failure is rethrown and a later one is dropped.
   */
  @Override
  public void close()
      throws IOException
  {
    IOException ioe = null;

    try
    {
      outs1.close();
    }
    catch ( IOException e )
    {
      ioe = e;
    }

    try
    {
      outs2.close();
    }
    catch ( IOException e )
    {
      ioe = ( ioe != null ) ? ioe : e;
    }

    if ( ioe != null )
      throw ioe;
  }

  @Override
  public void flush()
      throws IOException
  {
    outs1.flush();
    outs2.flush();
  }

  /**
   * Inherited array writes call this once per byte, so both targets get the same data. If outs1
   * throws, outs2 misses that byte.
   */
  @Override
  public void write( int b )
      throws IOException
  {
    outs1.write( b );
    outs2.write( b );
  }

}
