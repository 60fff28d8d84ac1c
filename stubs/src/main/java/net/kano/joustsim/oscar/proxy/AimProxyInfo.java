package net.kano.joustsim.oscar.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * Stand-in for the joustsim OSCAR client library, which Maven Central does not serve (the AIM and ICQ networks are
 * shut down); it talks to the stand-in IM server of stubs/.
 *
 * The proxy of a connection. The JDK's sockets carry the connection through it; the
 * credentials are not sent.
 */
public class AimProxyInfo
{
  private final Proxy proxy;

  private AimProxyInfo( Proxy proxy )
  {
    this.proxy = proxy;
  }

  public static AimProxyInfo forNoProxy()
  {
    return new AimProxyInfo( Proxy.NO_PROXY );
  }

  public static AimProxyInfo forHttp( String host, int port, String username, String password )
  {
    return new AimProxyInfo( new Proxy( Proxy.Type.HTTP, new InetSocketAddress( host, port ) ) );
  }

  public static AimProxyInfo forSocks4( String host, int port, String username )
  {
    return new AimProxyInfo( new Proxy( Proxy.Type.SOCKS, new InetSocketAddress( host, port ) ) );
  }

  public static AimProxyInfo forSocks5( String host, int port, String username, String password )
  {
    return new AimProxyInfo( new Proxy( Proxy.Type.SOCKS, new InetSocketAddress( host, port ) ) );
  }

  /**
   * @return the JDK proxy to connect through
   */
  public Proxy toProxy()
  {
    return proxy;
  }
}
