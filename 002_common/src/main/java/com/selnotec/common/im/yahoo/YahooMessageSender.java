/*
 * Sends instant messages over a Yahoo session handled by the openymsg library, connecting either
 * directly or through an HTTP or SOCKS proxy. Callers set the login host, username, password and
 * optional proxy, then call connect. connect builds a connection handler, replaces any old
 * session, logs in and goes invisible. sendMessage works only while the session reports LOGGED_ON,
 * and disconnect logs out and drops the session. The single session field is the state all these
 * methods share.
 */
package com.selnotec.common.im.yahoo;

import com.selnotec.common.im.MessageSender;
import com.selnotec.common.im.MessageSenderException;
import com.selnotec.common.net.ProxyInfo;

import java.io.IOException;

import org.openymsg.network.ConnectionHandler;
import org.openymsg.network.DirectConnectionHandler;
import org.openymsg.network.FailedLoginException;
import org.openymsg.network.FireEvent;
import org.openymsg.network.HTTPConnectionHandler;
import org.openymsg.network.LoginRefusedException;
import org.openymsg.network.SOCKSConnectionHandler;
import org.openymsg.network.Session;
import org.openymsg.network.SessionState;
import org.openymsg.network.Status;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YahooMessageSender
    implements MessageSender
{
  private static final Logger log = LoggerFactory.getLogger( YahooMessageSender.class );

  private String loginHost;

  private String username;

  private String password;

  /**
   * Null before the first connect and after each disconnect; it is set to a new Session on connect
   * even if the login then fails.
   */
  private Session session;

  private ProxyInfo proxyInfo;

  @Override
  public void connect()
      throws MessageSenderException
  {
    // The handler is built first so that an unsupported proxy type throws before any existing
    // session is logged out.
    ConnectionHandler cnnHandler = createConnectionHandler();

    // An earlier session is logged out before it is replaced.
    if ( session != null )
      disconnect();

    // Each connect starts a fresh Session on the configured login host rather than reusing the old
    // one.
    session = new Session( cnnHandler, loginHost );

    session.addSessionListener( ( FireEvent event ) -> log.debug( "Session event: {}", event ) );


    try
    {
      if ( log.isDebugEnabled() )
        log.debug( "Logging in as: " + username );

      session.login( username, password );
      // The status is set only after a successful login; if login throws, the new session stays in
      // the field but isConnected reports false.
      session.setStatus( Status.INVISIBLE );
    }
    catch ( FailedLoginException | LoginRefusedException | IOException e )
    {
      throw new MessageSenderException( "Error logging in.", e );
    }
  }

  @Override
  public void disconnect()
      throws MessageSenderException
  {
    if ( session == null )
      throw new MessageSenderException( "Session does not exist." );

    // Logout is attempted only from these two states; a session in any other state is simply
    // dropped.
    if ( session.getSessionStatus() == SessionState.CONNECTED || session.getSessionStatus() == SessionState.LOGGED_ON )
    {
      log.debug( "Logging out." );
      try
      {
        session.logout();
      }
      catch ( IOException e )
      {
        // A failed logout is only logged, so disconnect still clears the session below.
        log.warn( "Error logging out.", e );
      }
    }

    session = null;
  }

  // ---------------------------------------------------------------------------------------------------------

  public String getLoginHost()
  {
    return loginHost;
  }

  public void setLoginHost( String loginHost )
  {
    this.loginHost = loginHost;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword( String password )
  {
    this.password = password;
  }

  public ProxyInfo getProxyInfo()
  {
    return proxyInfo;
  }

  public void setProxyInfo( ProxyInfo proxyInfo )
  {
    this.proxyInfo = proxyInfo;
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername( String username )
  {
    this.username = username;
  }

  @Override
  public boolean isConnected()
      throws MessageSenderException
  {
    // Only LOGGED_ON counts; a session that is merely CONNECTED is not ready to send.
    return session != null && session.getSessionStatus() == SessionState.LOGGED_ON;
  }

  @Override
  public void sendMessage( String recipient, String msg )
      throws MessageSenderException
  {
    if ( !isConnected() )
      throw new MessageSenderException( "Not connected." );

    try
    {
      log.debug( "Sending message to: {}, message: {}", recipient, msg );
      session.sendMessage( recipient, msg );
    }
    catch ( IOException e )
    {
      throw new MessageSenderException( "Error sending message to: " + recipient, e );
    }
  }

  // ---------------------------------------------------------------------------------------------------------

  private ConnectionHandler createConnectionHandler()
      throws MessageSenderException
  {
    if ( proxyInfo == null )
      return new DirectConnectionHandler();

    switch ( proxyInfo.getType() )
    {
      case HTTP:
      {
        HTTPConnectionHandler httpConHandler = new HTTPConnectionHandler( proxyInfo.getHost(),
                                                                          proxyInfo.getPort() );

        // This is a static call on the handler class, not on httpConHandler, and it passes the
        // proxy credentials for basic authorization.
        HTTPConnectionHandler.setProxyAuthorizationProperty( "basic", proxyInfo.getUsername(), proxyInfo.getPassword() );

        return httpConHandler;
      }

      // Both SOCKS versions get the same handler, built from host and port only.
      case SOCKS4:
      case SOCKS5:
      {
        return new SOCKSConnectionHandler( proxyInfo.getHost(), proxyInfo.getPort() );
      }

      default:
      {
        // Throw an exception if an unsupported proxy type is encountered.
        throw new MessageSenderException( "Unsupported proxy type: " + proxyInfo.getType() );
      }
    }
  }

}
