package com.selnotec.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Input stream that duplicates data read from its delegate to an {@link OutputStream}.
 */
public class TeeInputStream
    extends InputStream

{
  protected InputStream ins;
  protected OutputStream outs;


  /**
   * Creates an instance of this stream that eavesdrops the data read from the specified input
   * stream to the specified output stream.
   *
   * @param ins  the delegate input stream.
   * @param outs the output stream into which the data read from the delegate will be written.
   */
  public TeeInputStream( InputStream ins, OutputStream outs )
  {
    this.ins = ins;
    this.outs = outs;
  }


  /**
   * Both streams are closed even if the first close fails. The first exception is rethrown and a
   * second one is dropped.
   */
  @Override
  public void close()
      throws IOException
  {
    IOException ioe = null;
    try
    {
      ins.close();
    }
    catch ( IOException e )
    {
      ioe = e;
    }

    try
    {
      outs.close();
    }
    catch ( IOException e )
    {
      ioe = ( ioe != null ) ? ioe : e;
    }

    if ( ioe != null )
      throw ioe;
  }

  /**
   * Only the single-byte read is overridden. The inherited array reads and skip go through it, so
   * every consumed byte is copied to outs.
   */
  @Override
  public int read()
      throws IOException
  {
    int b = ins.read();
    // The end-of-stream marker (-1) is not written.
    if ( b != -1 )
    {
      outs.write( b );
    }

    return b;
  }

}
