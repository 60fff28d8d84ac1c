package com.selnotec.stubs.im;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in IM server on this machine for the OSCAR and Yahoo client stand-ins; the real networks are shut down.
 *
 * It listens on a loopback port, knows accounts by name and password and answers one line per request:
 * {@code LOGIN name password} with {@code OK} or {@code FAIL reason}, and {@code MSG to text}, which it delivers to
 * the account {@code to}, with {@code OK}, or {@code FAIL reason} for an unknown account or a client not logged in.
 * It keeps the texts each account received.
 */
public class ImServer implements Closeable
{
  private final Map<String, String> accounts;

  private final Map<String, List<String>> received = new ConcurrentHashMap<>();

  private final ServerSocket serverSocket;

  public ImServer( Map<String, String> accounts )
    throws IOException
  {
    this.accounts = accounts;
    for ( String account : accounts.keySet() )
    {
      received.put( account, Collections.synchronizedList( new ArrayList<>() ) );
    }
    serverSocket = new ServerSocket( 0, 50, InetAddress.getLoopbackAddress() );
    Thread acceptor = new Thread( this::accept, "im-server" );
    acceptor.setDaemon( true );
    acceptor.start();
  }

  public int getPort()
  {
    return serverSocket.getLocalPort();
  }

  /**
   * @return the texts the account received, as {@code sender: text}
   */
  public List<String> getReceived( String account )
  {
    return received.get( account );
  }

  @Override
  public void close()
    throws IOException
  {
    serverSocket.close();
  }

  private void accept()
  {
    while ( !serverSocket.isClosed() )
    {
      try
      {
        Socket socket = serverSocket.accept();
        Thread client = new Thread( () -> serve( socket ), "im-client" );
        client.setDaemon( true );
        client.start();
      }
      catch ( IOException e )
      {
        // closed
      }
    }
  }

  private void serve( Socket socket )
  {
    String user = null;
    try ( Socket s = socket;
          BufferedReader in = new BufferedReader( new InputStreamReader( s.getInputStream(), StandardCharsets.UTF_8 ) );
          PrintWriter out = new PrintWriter( new OutputStreamWriter( s.getOutputStream(), StandardCharsets.UTF_8 ), true ) )
    {
      String line;
      while ( ( line = in.readLine() ) != null )
      {
        String[] parts = line.split( " ", 3 );
        if ( parts.length == 3 && "LOGIN".equals( parts[0] ) )
        {
          boolean ok = parts[2].equals( accounts.get( parts[1] ) );
          user = ok ? parts[1] : null;
          out.println( ok ? "OK" : "FAIL Wrong name or password." );
        }
        else if ( parts.length == 3 && "MSG".equals( parts[0] ) )
        {
          if ( user == null )
          {
            out.println( "FAIL Not logged in." );
          }
          else if ( !received.containsKey( parts[1] ) )
          {
            out.println( "FAIL Unknown account: " + parts[1] );
          }
          else
          {
            received.get( parts[1] ).add( user + ": " + parts[2] );
            out.println( "OK" );
          }
        }
        else
        {
          out.println( "FAIL Unknown request." );
        }
      }
    }
    catch ( IOException e )
    {
      // the client went away
    }
  }
}
