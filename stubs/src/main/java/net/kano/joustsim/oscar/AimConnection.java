package net.kano.joustsim.oscar;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.selnotec.stubs.im.ImClientConnection;
import net.kano.joustsim.oscar.oscar.service.icbm.IcbmService;
import net.kano.joustsim.oscar.proxy.AimProxyInfo;

/**
 * Stand-in for the joustsim OSCAR client library, which Maven Central does not serve (the AIM and ICQ networks are
 * shut down); it talks to the stand-in IM server of stubs/.
 *
 * A connection: {@link #connect()} connects to the login host and port (through the proxy, when one is set), fires
 * {@link State#AUTHORIZING}, logs in and fires {@link State#ONLINE} or {@link State#FAILED}; a refused connection
 * fires {@link State#FAILED} too.
 */
public class AimConnection
{
  private final AimConnectionProperties properties;

  private final List<StateListener> listeners = new CopyOnWriteArrayList<>();

  private AimProxyInfo proxy = AimProxyInfo.forNoProxy();

  private ImClientConnection connection;

  private IcbmService icbmService;

  private State state;

  AimConnection( AimConnectionProperties properties )
  {
    this.properties = properties;
  }

  public void setProxy( AimProxyInfo proxy )
  {
    this.proxy = proxy;
  }

  public void addStateListener( StateListener listener )
  {
    listeners.add( listener );
  }

  public void connect()
  {
    try
    {
      connection = new ImClientConnection( properties.getLoginHost(), properties.getLoginPort(), proxy.toProxy() );
      setState( State.AUTHORIZING );
      String answer = connection.request( "LOGIN " + properties.getScreenname().getNormal() + ' ' + properties.getPassword() );
      if ( "OK".equals( answer ) )
      {
        icbmService = new IcbmService( connection );
        setState( State.ONLINE );
        return;
      }
    }
    catch ( IOException e )
    {
      // refused or lost
    }
    disconnect();
    setState( State.FAILED );
  }

  public void disconnect()
  {
    try
    {
      if ( connection != null )
      {
        connection.close();
      }
    }
    catch ( IOException e )
    {
      // already closed
    }
    state = null;
  }

  public boolean isOnline()
  {
    return state == State.ONLINE;
  }

  public IcbmService getIcbmService()
  {
    return icbmService;
  }

  private void setState( State newState )
  {
    state = newState;
    for ( StateListener listener : listeners )
    {
      listener.handleStateChange( new StateEvent( newState ) );
    }
  }
}
