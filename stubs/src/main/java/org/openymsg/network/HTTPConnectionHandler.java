package org.openymsg.network;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * Stand-in for the openymsg Yahoo client library, whose Maven Central build speaks only to the shut-down Yahoo
 * servers; it talks to the stand-in IM server of stubs/.
 *
 * An HTTP proxy, which the JDK's sockets carry the connection through.
 */
public class HTTPConnectionHandler extends ConnectionHandler
{
  private final Proxy proxy;

  public HTTPConnectionHandler( String host, int port )
  {
    proxy = new Proxy( Proxy.Type.HTTP, new InetSocketAddress( host, port ) );
  }

  /**
   * Sets the proxy credentials of every HTTP connection; the JDK's proxy sockets do not send them.
   */
  public static void setProxyAuthorizationProperty( String scheme, String username, String password )
  {
  }

  @Override
  Proxy getProxy()
  {
    return proxy;
  }
}
