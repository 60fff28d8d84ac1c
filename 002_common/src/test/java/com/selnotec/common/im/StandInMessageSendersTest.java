package com.selnotec.common.im;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import com.selnotec.common.im.oscar.AbstractOscarMessageSender;
import com.selnotec.common.im.yahoo.YahooMessageSender;
import com.selnotec.stubs.im.ImServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The OSCAR and Yahoo senders against the stand-in IM server of stubs/.
 */
public class StandInMessageSendersTest
{
  private static ImServer server;

  /**
   * A port that was free when startServer ran and has no listener, so connecting to it is refused.
   */
  private static int closedPort;

  /** An application's ICQ sender, whose default login server is the stand-in server. */
  public static class IcqMessageSender extends AbstractOscarMessageSender
  {
    @Override
    protected String getDefaultLoginHost()
    {
      return "127.0.0.1";
    }

    @Override
    protected Integer getDefaultLoginPort()
    {
      // Read on each call, so this follows the server that startServer created; before that the
      // field is null and this call throws.
      return server.getPort();
    }
  }

  @BeforeClass
  public static void startServer()
    throws Exception
  {
    Map<String, String> accounts = new HashMap<>();
    accounts.put( "alice", "secret1" );
    accounts.put( "bob", "secret2" );
    server = new ImServer( accounts );
    // Binding port 0 lets the system pick a free port, and closing the socket at the end of the
    // block leaves that port with no listener.
    try ( ServerSocket socket = new ServerSocket( 0 ) )
    {
      closedPort = socket.getLocalPort();
    }
  }

  @AfterClass
  public static void stopServer()
    throws Exception
  {
    server.close();
  }

  private static IcqMessageSender oscar( String password )
  {
    IcqMessageSender sender = new IcqMessageSender();
    sender.setUsername( "Alice" );
    sender.setPassword( password );
    return sender;
  }

  private static YahooMessageSender yahoo( String password )
  {
    YahooMessageSender sender = new YahooMessageSender();
    // Unlike the OSCAR sender, which has separate host and port, Yahoo takes both as one host:port
    // string.
    sender.setLoginHost( "127.0.0.1:" + server.getPort() );
    sender.setUsername( "alice" );
    sender.setPassword( password );
    return sender;
  }

  @Test
  public void oscarSenderDeliversAMessage()
    throws Exception
  {
    IcqMessageSender sender = oscar( "secret1" );
    sender.connect();
    assertTrue( sender.isConnected() );
    sender.sendMessage( "Bob", "Hi over OSCAR" );
    assertTrue( server.getReceived( "bob" ).contains( "alice: Hi over OSCAR" ) );

    MessageSenderException e = assertThrows( MessageSenderException.class, () -> sender.sendMessage( "carol", "lost" ) );
    assertTrue( e.getMessage(), e.getMessage().startsWith( "Failed to send message" ) );

    sender.disconnect();
    assertFalse( sender.isConnected() );
    // A second disconnect on a closed sender fails rather than doing nothing.
    assertThrows( MessageSenderException.class, sender::disconnect );
  }

  @Test
  public void oscarSenderLoginAndConnectionFailures()
  {
    assertEquals( "Login failed.", assertThrows( MessageSenderException.class, oscar( "wrong" )::connect ).getMessage() );

    IcqMessageSender refused = oscar( "secret1" );
    // Host and port set here win over the subclass defaults, so this sender dials closedPort.
    refused.setLoginHost( "127.0.0.1" );
    refused.setLoginPort( closedPort );
    assertEquals( "Connection failed.", assertThrows( MessageSenderException.class, refused::connect ).getMessage() );
  }

  @Test
  public void yahooSenderDeliversAMessage()
    throws Exception
  {
    YahooMessageSender sender = yahoo( "secret1" );
    sender.connect();
    assertTrue( sender.isConnected() );
    sender.sendMessage( "bob", "Hi over Yahoo" );
    assertTrue( server.getReceived( "bob" ).contains( "alice: Hi over Yahoo" ) );

    MessageSenderException e = assertThrows( MessageSenderException.class, () -> sender.sendMessage( "carol", "lost" ) );
    assertEquals( "Error sending message to: carol", e.getMessage() );

    sender.disconnect();
    assertFalse( sender.isConnected() );
    assertEquals( "Session does not exist.", assertThrows( MessageSenderException.class, sender::disconnect ).getMessage() );
  }

  @Test
  public void yahooSenderLoginFailure()
    throws Exception
  {
    YahooMessageSender sender = yahoo( "wrong" );
    MessageSenderException e = assertThrows( MessageSenderException.class, sender::connect );
    assertEquals( "Error logging in.", e.getMessage() );
    assertFalse( sender.isConnected() );
  }
}
