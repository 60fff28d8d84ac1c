package com.selnotec.common.im.xmpp;

import com.selnotec.common.im.MessageSender;
import com.selnotec.common.im.MessageSenderException;
import com.selnotec.common.net.ProxyInfo;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An XMPP {@link MessageSender} based on the <a href="http://www.igniterealtime.org/projects/smack/">Smack</a> API.
 * This {@link MessageSender} can be used to send text messages over the XMPP network to a recipient.
 *
 */
public class XmppMessageSender
    implements MessageSender
{
  /**
   * Possible XMPP connection security modes.
   */
  public enum SecurityMode
  {
    /**
     * The XMPP connection can only be created if the XMPP server requires TLS to be active.
     */
    REQUIRED,

    /**
     * An XMPP connection using TLS will be created if possible.
     */
    ENABLED,

    /**
     * An entirely unencrypted XMPP connection will be used.
     */
    DISABLED
  }

  private static final Logger log = LoggerFactory.getLogger( XmppMessageSender.class );

  private String host;
  private Integer port;
  private String serviceName;
  private String username;
  private String password;
  /**
   * TLS is used when available unless configured otherwise.
   */
  private SecurityMode securityMode = SecurityMode.ENABLED;
  private ProxyInfo proxyInfo;

  private XMPPConnection xmppConnection;

  /**
   * Connects to the XMPP server.
   *
   * @throws MessageSenderException if the connection fails.
   */
  @Override
  public void connect()
      throws MessageSenderException
  {
    log.debug( "Connecting to {}:{}, security mode: {}, proxy: {}", new Object[] { host, port, securityMode, proxyInfo } );

    // A null serviceName falls back to the host, so the service name then equals the server host.
    ConnectionConfiguration conCfg = new ConnectionConfiguration( host, port,
                                                                  ( serviceName == null ? host : serviceName ),
                                                                  createXmppProxyInfo() );

    // With reconnection allowed, the connection listener added below logs the retry attempts.
    conCfg.setReconnectionAllowed( true );

    // securityMode must not be null; a switch on a null enum throws NullPointerException.
    switch ( securityMode )
    {
      case REQUIRED:
      {
        conCfg.setSecurityMode( ConnectionConfiguration.SecurityMode.required );
        break;
      }

      case ENABLED:
      {
        conCfg.setSecurityMode( ConnectionConfiguration.SecurityMode.enabled );
        break;
      }

      case DISABLED:
      {
        conCfg.setSecurityMode( ConnectionConfiguration.SecurityMode.disabled );
        break;
      }
    }

    xmppConnection = new XMPPConnection( conCfg );

    // Logs every incoming packet at debug level. The filter accepts all packets, and the listener
    // is added before connect() so traffic during connection setup is logged too.
    xmppConnection.addPacketListener( packet -> log.debug( "Received packet: {}", packet.toXML() ), new PacketFilter()
    {
      public boolean accept( Packet packet )
      {
        return true;  // accepts all packets
      }
    } );

    try
    {
      log.debug( "Connecting to {}:{}", xmppConnection.getHost(), xmppConnection.getPort() );

      xmppConnection.connect();

      log.debug( "Successfully connected to {}:{}, secure connection: {}, using TLS: {}",
                 new Object[] { xmppConnection.getHost(), xmppConnection.getPort(),
                                xmppConnection.isSecureConnection(), xmppConnection.isUsingTLS() } );
    }
    catch ( XMPPException e )
    {
      throw new MessageSenderException( "Error connecting to " + host + ':' + port, e );
    }

    // Added only after connect() succeeded, so a failed connect never reaches this listener.
    xmppConnection.addConnectionListener( new ConnectionListener()
    {
      public void connectionClosed()
      {
        log.debug( "Connection closed normally." );
      }

      public void connectionClosedOnError( Exception e )
      {
        log.warn( "Connection to " + xmppConnection.getHost() + ':' + xmppConnection.getPort()
                  + " closed unexpectedly.", e );
      }

      public void reconnectingIn( int i )
      {
        log.debug( "Reconnecting, retry: {}", i );
      }

      public void reconnectionFailed( Exception e )
      {
        log.debug( "Reconnection failed.", e );
      }

      public void reconnectionSuccessful()
      {
        log.debug( "Reconnection successful." );
      }
    } );

    try
    {
      log.debug( "Logging in as: {}", username );
      xmppConnection.login( username, password );
      log.debug( "Successfully logged in as: {}", username );

      // Set the status to unavailable
      Presence presence = new Presence( Presence.Type.unavailable );
      xmppConnection.sendPacket( presence );
    }
    catch ( XMPPException e )
    {
      // The socket is closed before the exception is thrown. The field stays non-null, so
      // isConnected() is false and disconnect() still clears it.
      xmppConnection.disconnect();
      throw new MessageSenderException( "Error logging in to " + host + ':' + port, e );
    }
  }

  /**
   * Disconnects from the XMPP server.
   *
   * @throws MessageSenderException if the connection doesn't exist.
   */
  @Override
  public void disconnect()
      throws MessageSenderException
  {
    if ( xmppConnection == null )
    {
      throw new MessageSenderException( "Connection does not exist." );
    }

    // Only an open connection is closed, but the field is cleared either way; a second
    // disconnect() throws.
    if ( xmppConnection.isConnected() )
    {
      log.debug( "Disconnecting." );
      xmppConnection.disconnect();
    }

    xmppConnection = null;
  }

  public String getHost()
  {
    return host;
  }

  /**
   * Sets the XMPP server host.
   *
   * @param host The XMPP server host.
   */
  public void setHost( String host )
  {
    this.host = host;
  }

  public String getPassword()
  {
    return password;
  }

  /**
   * Sets the password that will be used for authentication at the XMPP server.
   *
   * @param password The password used for authentication at the XMPP server.
   */
  public void setPassword( String password )
  {
    this.password = password;
  }

  public Integer getPort()
  {
    return port;
  }

  /**
   * Sets the XMPP server port.
   *
   * @param port The XMPP server port.
   */
  public void setPort( Integer port )
  {
    this.port = port;
  }

  public ProxyInfo getProxyInfo()
  {
    return proxyInfo;
  }

  /**
   * Sets the HTTP or SOCKS proxy that will be used to connect to the XMPP server. Optional.
   *
   * @param proxyInfo The HTTP or SOCKS proxy that will be used to connect to the XMPP server.
   */
  public void setProxyInfo( ProxyInfo proxyInfo )
  {
    this.proxyInfo = proxyInfo;
  }

  public SecurityMode getSecurityMode()
  {
    return securityMode;
  }

  /**
   * Sets the security mode to be used when connecting to the XMPP server.
   *
   * @param securityMode The security mode to be used when connecting to the XMPP server.
   */
  public void setSecurityMode( SecurityMode securityMode )
  {
    this.securityMode = securityMode;
  }

  public String getServiceName()
  {
    return serviceName;
  }

  /**
   * Sets the name of the service provided by the XMPP server.
   *
   * @param serviceName The name of the service provided by the XMPP server.
   */
  public void setServiceName( String serviceName )
  {
    this.serviceName = serviceName;
  }

  public String getUsername()
  {
    return username;
  }

  /**
   * Sets the username that will be used for authentication at the XMPP server.
   *
   * @param username The username used for authentication at the XMPP server.
   */
  public void setUsername( String username )
  {
    this.username = username;
  }

  /**
   * Returns <code>true</code> if the connection to the XMPP server is established successfully.
   *
   * @return <code>true</code> if the connection to the XMPP server is established successfully.
   */
  @Override
  public boolean isConnected()
      throws MessageSenderException
  {
    // Requires both an open socket and completed authentication; a connection whose login failed
    // reports false.
    return ( xmppConnection != null && xmppConnection.isConnected() && xmppConnection.isAuthenticated() );
  }

  /**
   * Sends a text message to the JABBER entitiy specified in the
   * <code>to</code> parameter.
   *
   * @param recipient The recipient UIN of the message. The format is as follows: registered_user_name@server/resource.
   *                  In some cases <code>/resource</code> can be dropped, but some servers require it and
   *                  otherwise reply with a <code>resource-constraint</code> error.
   *
   *                  This is an issue, because if the recipient is not online, the message is lost.
   * @param msg The text of the message. Mustn't be <code>null</code>.
   *
   * @throws MessageSenderException if an error occurs while sending the message.
   */
  @Override
  public void sendMessage( String recipient, String msg )
      throws MessageSenderException
  {
    if ( !isConnected() )
    {
      throw new MessageSenderException( "Not connected." );
    }

    try
    {
      // A new Chat is created on every call; nothing is reused between messages.
      ChatManager chatMgr = xmppConnection.getChatManager();

      // Incoming replies are logged and dropped by this listener and by the one added below; the
      // sender never reacts to received messages.
      Chat ch = chatMgr.createChat( recipient, new MessageListener()
      {
        public void processMessage( Chat chat, Message message )
        {
          log.debug( "Ignoring received message: {}", message.toXML() );
        }
      } );

      ch.addMessageListener( new MessageListener()
      {
        public void processMessage( Chat chat, Message message )
        {
          // ignore received messages
          log.debug( "Ignoring received message: {}", message.toXML() );
        }
      } );

      log.debug( "Sending message to: {}, message: {}", recipient, msg );
      // Unlike the OSCAR sender, this call waits for no delivery callback and does not pause after
      // sending.
      ch.sendMessage( msg );
    }
    catch ( XMPPException e )
    {
      throw new MessageSenderException( "Error sending message to: " + recipient, e );
    }
  }

  /**
   * Constructs and returns an instance of Smack {@link org.jivesoftware.smack.proxy.ProxyInfo} based on the
   * properties of this {@link XmppMessageSender}.
   *
   * @return An instance of Smack {@link org.jivesoftware.smack.proxy.ProxyInfo} based on the properties of
   *         this {@link XmppMessageSender}.
   */
  private org.jivesoftware.smack.proxy.ProxyInfo createXmppProxyInfo()
      throws MessageSenderException
  {
    if ( proxyInfo == null )
    {
      // With no proxy configured, Smack's default proxy settings are used.
      return org.jivesoftware.smack.proxy.ProxyInfo.forDefaultProxy();
    }
    else
    {
      switch ( proxyInfo.getType() )
      {
        case HTTP:
        {
          return org.jivesoftware.smack.proxy.ProxyInfo.forHttpProxy( proxyInfo.getHost(), proxyInfo.getPort(),
                                                                      proxyInfo.getUsername(), proxyInfo.getPassword() );
        }

        case SOCKS4:
        {
          // Here SOCKS4 is given the password as well, unlike the OSCAR sender's SOCKS4 setup.
          return org.jivesoftware.smack.proxy.ProxyInfo.forSocks4Proxy( proxyInfo.getHost(), proxyInfo.getPort(),
                                                                        proxyInfo.getUsername(), proxyInfo.getPassword() );
        }

        case SOCKS5:
        {
          return org.jivesoftware.smack.proxy.ProxyInfo.forSocks5Proxy( proxyInfo.getHost(), proxyInfo.getPort(),
                                                                        proxyInfo.getUsername(), proxyInfo.getPassword() );
        }

        default:
        {
          throw new MessageSenderException( "Unrecognized proxy type: " + proxyInfo.getType() );
        }
      }
    }
  }
}
