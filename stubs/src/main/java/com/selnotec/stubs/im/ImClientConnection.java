package com.selnotec.stubs.im;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A client's line connection to the stand-in {@link ImServer}, used by the OSCAR and Yahoo client stand-ins.
 */
public class ImClientConnection implements Closeable
{
  private final Socket socket;

  private final BufferedReader in;

  private final PrintWriter out;

  /**
   * Connects, directly or through the proxy.
   */
  public ImClientConnection( String host, int port, Proxy proxy )
    throws IOException
  {
    socket = new Socket( proxy );
    socket.connect( new InetSocketAddress( host, port ), 5000 );
    in = new BufferedReader( new InputStreamReader( socket.getInputStream(), StandardCharsets.UTF_8 ) );
    out = new PrintWriter( new OutputStreamWriter( socket.getOutputStream(), StandardCharsets.UTF_8 ), true );
  }

  /**
   * Sends one request line and returns the server's answer.
   *
   * @throws IOException thrown if the connection is lost
   */
  public synchronized String request( String line )
    throws IOException
  {
    out.println( line.replace( '\n', ' ' ).replace( '\r', ' ' ) );
    String answer = in.readLine();
    if ( answer == null )
    {
      throw new IOException( "Connection closed by the server." );
    }
    return answer;
  }

  @Override
  public void close()
    throws IOException
  {
    socket.close();
  }
}
