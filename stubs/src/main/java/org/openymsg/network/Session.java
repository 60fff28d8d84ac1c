package org.openymsg.network;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.selnotec.stubs.im.ImClientConnection;

/**
 * Stand-in for the openymsg Yahoo client library, whose Maven Central build speaks only to the shut-down Yahoo
 * servers; it talks to the stand-in IM server of stubs/.
 *
 * A session with the login server given as {@code host:port}: {@link #login} connects through the connection
 * handler and reaches {@link SessionState#LOGGED_ON}, or throws {@link LoginRefusedException} when the server refuses.
 */
public class Session
{
  private final ConnectionHandler connectionHandler;

  private final String loginHost;

  private final List<SessionListener> listeners = new CopyOnWriteArrayList<>();

  private ImClientConnection connection;

  private SessionState state;

  public Session( ConnectionHandler connectionHandler, String loginHost )
  {
    this.connectionHandler = connectionHandler;
    this.loginHost = loginHost;
  }

  public void addSessionListener( SessionListener listener )
  {
    listeners.add( listener );
  }

  public void login( String username, String password )
    throws IOException, FailedLoginException, LoginRefusedException
  {
    int colon = loginHost.lastIndexOf( ':' );
    connection = new ImClientConnection( loginHost.substring( 0, colon ), Integer.parseInt( loginHost.substring( colon + 1 ) ),
                                         connectionHandler.getProxy() );
    setState( SessionState.CONNECTED );
    String answer = connection.request( "LOGIN " + username + ' ' + password );
    if ( "OK".equals( answer ) )
    {
      setState( SessionState.LOGGED_ON );
      return;
    }
    logout();
    if ( answer.startsWith( "FAIL" ) )
    {
      throw new LoginRefusedException( answer );
    }
    throw new FailedLoginException( answer );
  }

  public void setStatus( Status status )
  {
    fire( "status " + status );
  }

  public SessionState getSessionStatus()
  {
    return state;
  }

  public void sendMessage( String to, String message )
    throws IOException
  {
    String answer = connection.request( "MSG " + to + ' ' + message );
    if ( !"OK".equals( answer ) )
    {
      throw new IOException( answer );
    }
  }

  public void logout()
    throws IOException
  {
    state = null;
    connection.close();
    fire( "logged out" );
  }

  private void setState( SessionState newState )
  {
    state = newState;
    fire( "state " + newState );
  }

  private void fire( String description )
  {
    for ( SessionListener listener : listeners )
    {
      listener.dispatch( new FireEvent( description ) );
    }
  }
}
