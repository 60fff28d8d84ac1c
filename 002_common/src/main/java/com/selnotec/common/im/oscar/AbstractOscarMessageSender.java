package com.selnotec.common.im.oscar;

import com.selnotec.common.im.MessageSender;
import com.selnotec.common.im.MessageSenderException;
import com.selnotec.common.net.ProxyInfo;
import com.selnotec.common.text.StringUtils;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.kano.joustsim.Screenname;
import net.kano.joustsim.oscar.AimConnection;
import net.kano.joustsim.oscar.AimConnectionProperties;
import net.kano.joustsim.oscar.AimSession;
import net.kano.joustsim.oscar.AppSession;
import net.kano.joustsim.oscar.DefaultAimSession;
import net.kano.joustsim.oscar.State;
import net.kano.joustsim.oscar.StateEvent;
import net.kano.joustsim.oscar.oscar.service.icbm.Conversation;
import net.kano.joustsim.oscar.oscar.service.icbm.ConversationAdapter;
import net.kano.joustsim.oscar.oscar.service.icbm.IcbmBuddyInfo;
import net.kano.joustsim.oscar.oscar.service.icbm.IcbmListener;
import net.kano.joustsim.oscar.oscar.service.icbm.IcbmService;
import net.kano.joustsim.oscar.oscar.service.icbm.Message;
import net.kano.joustsim.oscar.oscar.service.icbm.MessageInfo;
import net.kano.joustsim.oscar.oscar.service.icbm.SimpleMessage;
import net.kano.joustsim.oscar.proxy.AimProxyInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract class that can be used for sending messages over IM networks that implement the OSCAR/OSCAR
 * Instant Messaging protocol. See http://en.wikipedia.org/wiki/OSCAR_protocol for details.
 *
 */
public abstract class AbstractOscarMessageSender
    implements MessageSender
{
  private static final Logger log = LoggerFactory.getLogger( AbstractOscarMessageSender.class );

  /**
   * Both timeouts are in milliseconds: connect and each send wait at most 5000 ms (5 s) for a
   * result.
   */
  private static final int TIMEOUT_LOGIN = 5000;
  private static final int TIMEOUT_SEND_MESSAGE = 5000;
  /**
   * Pause after every successful send, so sending N messages takes at least N seconds.
   */
  private static final int SLEEP_SEND_MESSAGE = 1000;

  private String loginHost;
  private Integer loginPort;
  private String username;
  private String password;
  private ProxyInfo proxyInfo;

  /**
   * Assigned in connect() before the login result is known, and cleared again when the connect
   * fails; isConnected() also checks isOnline().
   */
  private AimConnection aimConnection;

  /**
   * Connects to the Instant Messaging server. This method blocks until the connection
   * is established successfully or a connection attempt fails. Upon connecting, the corresponding
   * connection attributes should be set to get detailed status information about the connection
   * state.
   *
   * @throws MessageSenderException if the connection cannot be established.
   */
  @Override
  public void connect()
      throws MessageSenderException
  {
    Screenname screenName = new Screenname( username );
    // Minimal AppSession whose only job is to create a DefaultAimSession bound to itself for the
    // given screen name.
    AppSession appSession = new AppSession()
    {
      public AimSession openAimSession( Screenname sn )
      {
        return new DefaultAimSession( this, sn );
      }
    };

    AimSession session = appSession.openAimSession( screenName );

    AimConnectionProperties connectionProperties = new AimConnectionProperties( null, null );
    connectionProperties.setScreenname( screenName );
    connectionProperties.setPassword( password );
    // A blank host or a null port falls back to the subclass defaults, which must not return null.
    connectionProperties.setLoginHost( StringUtils.isBlank( loginHost ) ? getDefaultLoginHost() : loginHost );
    connectionProperties.setLoginPort( loginPort == null ? getDefaultLoginPort() : loginPort );

    log.debug( "Connecting to {}:{}, username: {}, proxy: {}", new Object[] { loginHost, loginPort, username, proxyInfo } );

    aimConnection = session.openConnection( connectionProperties );
    // The proxy must be set before connect() below; if createAimProxyInfo() throws, aimConnection
    // stays assigned but never connects.
    aimConnection.setProxy( createAimProxyInfo() );

    // when set to true, indicates a successful upstream connection
    final AtomicBoolean connectSuccess = new AtomicBoolean( false );

    // when set to true, indicates successful login
    final AtomicBoolean loginSuccess = new AtomicBoolean( false );

    // Count of 1 so that the first of ONLINE or FAILED releases the waiting thread; AUTHORIZING
    // only records progress and does not release it.
    final CountDownLatch connectAndLoginLatch = new CountDownLatch( 1 );

    // Registered before connect() so that no state transition can fire before the listener exists.
    aimConnection.addStateListener( ( StateEvent stateEvent ) ->
    {
      State state = stateEvent.getNewState();

      if ( state == State.AUTHORIZING )
      {
        log.debug( "Successfully connected, state: {}", state );
        connectSuccess.set( true );
      }
      else if ( state == State.ONLINE )
      {
        // we're done
        log.debug( "Successfully logged in, state: {}", state );
        loginSuccess.set( true );
        connectAndLoginLatch.countDown();
      }
      else if ( state == State.FAILED )
      {
        // connection/login failed
        log.debug( "Failed to connect/login, state: {}", state );
        connectAndLoginLatch.countDown();
      }
    } );

    aimConnection.connect();

    try
    {
      // Returns when the latch is released or after 5000 ms; the return value is not used, and the
      // outcome is decided only by the two flags below. If the wait ends while still authorizing,
      // connectSuccess is true and loginSuccess false, which reports "Login failed."
      connectAndLoginLatch.await( TIMEOUT_LOGIN, TimeUnit.MILLISECONDS );
    }
    catch ( InterruptedException e )
    {
      throw new MessageSenderException( "Timeout while connecting/logging in. Timeout value: " + TIMEOUT_LOGIN + "ms.", e );
    }

    // Checked before the login flag so that a failure before AUTHORIZING is reported as a
    // connection failure rather than a login failure.
    // A failed attempt is disconnected, so a retry does not leave its connection open.
    if ( !connectSuccess.get() )
    {
      disconnect();
      throw new MessageSenderException( "Connection failed." );
    }

    if ( !loginSuccess.get() )
    {
      disconnect();
      throw new MessageSenderException( "Login failed." );
    }
  }

  /**
   * Disconnects from the Instant Messaging server.
   *
   * @throws MessageSenderException if the connection cannot be closed.
   */
  @Override
  public void disconnect()
      throws MessageSenderException
  {
    // Calling this before connect() or a second time throws.
    if ( aimConnection == null )
    {
      throw new MessageSenderException( "Not connected." );
    }

    log.debug( "Disconnecting." );

    aimConnection.disconnect();
    // Clearing the field makes isConnected() return false and a repeated disconnect() throw.
    aimConnection = null;
  }

  public String getLoginHost()
  {
    return loginHost;
  }

  /**
   * Sets the IM login host. Optional.
   *
   * @param loginHost The IM login host.
   */
  public void setLoginHost( String loginHost )
  {
    this.loginHost = loginHost;
  }

  public Integer getLoginPort()
  {
    return loginPort;
  }

  /**
   * Sets the IM login port. Optional.
   *
   * @param loginPort The IM login port.
   */
  public void setLoginPort( Integer loginPort )
  {
    this.loginPort = loginPort;
  }

  public String getPassword()
  {
    return password;
  }

  /**
   * Sets the login password.
   *
   * @param password The login password.
   */
  public void setPassword( String password )
  {
    this.password = password;
  }

  public ProxyInfo getProxyInfo()
  {
    return proxyInfo;
  }

  /**
   * Sets the HTTP, SOCKS4 or SOCKS5 proxy to be used. Optional.
   *
   * @param proxyInfo The proxy to be used.
   */
  public void setProxyInfo( ProxyInfo proxyInfo )
  {
    this.proxyInfo = proxyInfo;
  }

  public String getUsername()
  {
    return username;
  }

  /**
   * Sets the login username.
   *
   * @param username The login username.
   */
  public void setUsername( String username )
  {
    this.username = username;
  }

  /**
   * Returns <code>true</code> if the connection to the Instant Messaging server
   * is established successfully.
   *
   * @return <code>true</code> if the connection to the Instant Messaging server
   *         is established successfully.
   */
  @Override
  public boolean isConnected()
      throws MessageSenderException
  {
    return ( aimConnection != null && aimConnection.isOnline() );
  }

  /**
   * Sends a text message via the Instant Messaging network fo the <code>recipient</code> IM UIN.
   *
   * @param recipient The recipient of the message. The recipient is identified by a UIN
   *                  (User Identification Number).
   * @param msg The text of the message. See the notes about the maximum supported
   *            message length in the corresponding Message Sender implementation javadoc.
   *
   * @throws MessageSenderException if the message cannot be sent to the specified <code>recipient</code>.
   */
  @Override
  public void sendMessage( String recipient, String msg )
      throws MessageSenderException
  {
    if ( !isConnected() )
    {
      throw new MessageSenderException( "Not connected." );
    }

    IcbmService icbmService = aimConnection.getIcbmService();

    Screenname recipientScreenName = new Screenname( recipient );

    // will be true if the message was sent successfully
    final AtomicBoolean sendSuccess = new AtomicBoolean( false );
    // Released by either sentMessage (success) or sendAutomaticallyFailed (failure), whichever
    // comes first.
    final CountDownLatch sendLatch = new CountDownLatch( 1 );

    IcbmListener icbmListener = new IcbmListener()
    {
      @Override
      public void buddyInfoUpdated( IcbmService icbmService, Screenname screenname,
                                    IcbmBuddyInfo icbmBuddyInfo )
      {
        // ignore
      }

      @Override
      public void newConversation( IcbmService icbmService, final Conversation conversation )
      {
        //noinspection Convert2Lambda
        conversation.addConversationListener( new ConversationAdapter()
        {
          @Override
          public void sentMessage( Conversation c, MessageInfo minfo )
          {
            log.debug( "Successfully sent message: {} to: {}", minfo.getMessage().getMessageBody(),
                       minfo.getTo().getNormal() );
            sendSuccess.set( true );
            sendLatch.countDown();
          }
        } );
      }

      @Override
      public void sendAutomaticallyFailed( IcbmService icbmService, Message message,
                                           Set<Conversation> conversations )
      {
        Conversation[] conversationsArray = conversations.toArray( new Conversation[conversations.size()] );

        log.debug( "Failed to send message: {} to: {}", message.getMessageBody(),
                   conversationsArray[0].getBuddy().getNormal() );
        sendSuccess.set( false );
        sendLatch.countDown();
      }
    };
    // Added before sendAutomatically() so the callback cannot be missed, and removed in finally so
    // listeners do not pile up across calls.
    icbmService.addIcbmListener( icbmListener );

    try
    {
      log.debug( "Sending message to: {}, message: {}", recipient, msg );
      icbmService.sendAutomatically( recipientScreenName, new SimpleMessage( msg, false ) );
      // On timeout sendSuccess stays false, and the call ends with "Failed to send message."
      sendLatch.await( TIMEOUT_SEND_MESSAGE, TimeUnit.MILLISECONDS );
    }
    catch ( InterruptedException e )
    {
      throw new MessageSenderException( "Timeout while sending message. Timeout value: " + TIMEOUT_SEND_MESSAGE + "ms.", e );
    }
    finally
    {
      icbmService.removeIcbmListener( icbmListener );
    }

    if ( !sendSuccess.get() )
    {
      throw new MessageSenderException( "Failed to send message. No details available." );
    }

    // The pause happens only after a confirmed send; failures throw before reaching it.
    afterSendMessageSleep();
  }

  /**
   * Sleeps for {@value #SLEEP_SEND_MESSAGE}ms after successfully sending a message.
   */
  protected void afterSendMessageSleep()
  {
    // An interrupt only cuts the pause short; the message has already been sent, so no exception
    // is raised.
    try
    {
      Thread.sleep( SLEEP_SEND_MESSAGE );
    }
    catch ( InterruptedException e )
    {
      log.debug( "Interrupted while sleeping.", e );
    }
  }

  /**
   * Returns the host of the default message broker. This method is called when the {@link #loginHost}
   * property has not been set and it's up to the {@link AbstractOscarMessageSender} implementations
   * to return a sensible default value.
   *
   * @return The host of the default message broker. Mustn't be <code>null</code>.
   *
   * @throws IllegalStateException if the supported protocol does not define a default value.
   */
  protected abstract String getDefaultLoginHost();

  /**
   * Returns the port of the default message broker. This method is called when the {@link #loginPort}
   * property has not been set and it's up to the {@link AbstractOscarMessageSender} implementations
   * to return a sensible default value.
   *
   * @return The port of the default message broker. Mustn't be <code>null</code>.
   *
   * @throws IllegalStateException if the supported Instant Messaging protocol does not define a default value.
   */
  protected abstract Integer getDefaultLoginPort();

  /**
   * Creates an instance of JOUST {@link net.kano.joustsim.oscar.proxy.AimProxyInfo} based on the
   * proxy information of this message sender.
   *
   * @return An instance of JOUST {@link net.kano.joustsim.oscar.proxy.AimProxyInfo}.
   */
  protected AimProxyInfo createAimProxyInfo()
      throws MessageSenderException
  {
    // With no proxy configured, the connection goes out directly.
    if ( proxyInfo == null )
    {
      return AimProxyInfo.forNoProxy();
    }
    else
    {
      switch ( proxyInfo.getType() )
      {
        case HTTP:
        {
          return AimProxyInfo.forHttp( proxyInfo.getHost(), proxyInfo.getPort(),
                                       proxyInfo.getUsername(), proxyInfo.getPassword() );
        }

        case SOCKS4:
        {
          // The SOCKS4 variant takes a username only; the configured password is not passed on.
          return AimProxyInfo.forSocks4( proxyInfo.getHost(), proxyInfo.getPort(),
                                         proxyInfo.getUsername() );
        }

        case SOCKS5:
        {
          return AimProxyInfo.forSocks5( proxyInfo.getHost(), proxyInfo.getPort(),
                                         proxyInfo.getUsername(), proxyInfo.getPassword() );
        }

        default:
        {
          throw new MessageSenderException( "Unsupported proxy type: " + proxyInfo.getType() );
        }
      }
    }
  }

  /**
   * Returns null before connect() and after disconnect().
   */
  protected AimConnection getAimConnection()
  {
    return aimConnection;
  }
}
