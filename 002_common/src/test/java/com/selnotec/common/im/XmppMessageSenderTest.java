/*
 * Starts an in-memory XMPP server on a free loopback port for the class, with TLS from a freshly
 * generated self-signed key, and tests the XMPP message sender against it. The delivery test logs
 * bob in over a plain Smack connection that queues every message body it receives. It then sends
 * from alice through the sender, waits for the body to arrive, and checks the errors raised after
 * disconnect. A second test checks the login failure for a wrong password.
 */
package com.selnotec.common.im;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.selnotec.common.im.xmpp.XmppMessageSender;
import com.selnotec.common.security.ca.bouncycastle.BcX509CertificateFactoryImpl;
import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.StorageProviderRegistry;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The XMPP sender against an XMPP server running in this JVM on loopback.
 */
public class XmppMessageSenderTest
{
  private static XMPPServer server;

  private static int port;

  @BeforeClass
  public static void startServer()
    throws Exception
  {
    StorageProviderRegistry registry = new MemoryStorageProviderRegistry();
    // The accounts go into the same registry the server is given below, so both users exist when
    // it starts.
    AccountManagement accounts = (AccountManagement) registry.retrieve( AccountManagement.class );
    accounts.addUser( EntityImpl.parseUnchecked( "alice@localhost" ), "secret1" );
    accounts.addUser( EntityImpl.parseUnchecked( "bob@localhost" ), "secret2" );

    // The socket only serves to find a free port number; it is closed so the endpoint below can
    // bind that number.
    try ( ServerSocket socket = new ServerSocket( 0 ) )
    {
      port = socket.getLocalPort();
    }
    TCPEndpoint endpoint = new TCPEndpoint();
    endpoint.setPort( port );
    server = new XMPPServer( "localhost" );
    server.addEndpoint( endpoint );
    server.setStorageProviderRegistry( registry );
    // The server reads its TLS key from an in-memory JKS store; this password must match the one
    // keyStore uses for both the store and the key entry.
    server.setTLSCertificateInfo( new ByteArrayInputStream( keyStore() ), "changeit" );
    server.start();
  }

  /** The server's TLS key and self-signed certificate, made with the library's certificate factory. */
  private static byte[] keyStore()
    throws Exception
  {
    KeyPairGenerator kpg = KeyPairGenerator.getInstance( "RSA" );
    kpg.initialize( 2048 );
    KeyPair keyPair = kpg.generateKeyPair();
    // Valid from now for one day: 86400000 ms is 24 × 3600 × 1000.
    Certificate cert = new BcX509CertificateFactoryImpl().createSelfSignedCertificate(
        keyPair, BigInteger.ONE, "CN=localhost", new Date(), new Date( System.currentTimeMillis() + 86400000L ) );
    KeyStore keyStore = KeyStore.getInstance( "JKS" );
    // Loading from a null stream creates an empty store, and a store must be loaded before any
    // entry can be set.
    keyStore.load( null, null );
    keyStore.setKeyEntry( "server", keyPair.getPrivate(), "changeit".toCharArray(), new Certificate[] { cert } );
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    keyStore.store( bytes, "changeit".toCharArray() );
    return bytes.toByteArray();
  }

  @AfterClass
  public static void stopServer()
  {
    server.stop();
  }

  private static XmppMessageSender sender( String password )
  {
    XmppMessageSender sender = new XmppMessageSender();
    sender.setHost( "127.0.0.1" );
    sender.setPort( port );
    // The service name must be the server's domain, localhost, while the host is the loopback
    // address it listens on.
    sender.setServiceName( "localhost" );
    sender.setUsername( "alice" );
    sender.setPassword( password );
    return sender;
  }

  @Test
  public void sendsAMessageThatTheRecipientReceives()
    throws Exception
  {
    ConnectionConfiguration config = new ConnectionConfiguration( "127.0.0.1", port, "localhost" );
    XMPPConnection bob = new XMPPConnection( config );
    bob.connect();
    bob.login( "bob", "secret2" );
    BlockingQueue<String> received = new LinkedBlockingQueue<>();
    // Messages arrive on Smack's own thread, so the bodies go into a blocking queue that the test
    // thread can wait on.
    bob.addPacketListener( packet -> received.add( ( (Message) packet ).getBody() ), new PacketTypeFilter( Message.class ) );

    XmppMessageSender sender = sender( "secret1" );
    sender.connect();
    try
    {
      assertTrue( sender.isConnected() );
      sender.sendMessage( "bob@localhost", "Hello, Bob!" );
      // Waits up to ten seconds; a timeout yields null and fails the assertion.
      assertEquals( "Hello, Bob!", received.poll( 10, TimeUnit.SECONDS ) );
    }
    finally
    {
      // Both connections are closed even when an assertion above fails, before stopServer stops
      // the server.
      sender.disconnect();
      bob.disconnect();
    }
    assertFalse( sender.isConnected() );
    MessageSenderException e = assertThrows( MessageSenderException.class, () -> sender.sendMessage( "bob@localhost", "again" ) );
    // Once disconnected, sending fails with this message rather than reconnecting.
    assertEquals( "Not connected.", e.getMessage() );
    assertThrows( MessageSenderException.class, sender::disconnect );
  }

  @Test
  public void wrongPasswordFails()
  {
    XmppMessageSender sender = sender( "wrong" );
    MessageSenderException e = assertThrows( MessageSenderException.class, sender::connect );
    assertTrue( e.getMessage(), e.getMessage().startsWith( "Error logging in" ) );
  }
}
