package org.openymsg.network;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * Stand-in for the openymsg Yahoo client library, whose Maven Central build speaks only to the shut-down Yahoo
 * servers; it talks to the stand-in IM server of stubs/.
 *
 * A SOCKS proxy, which the JDK's sockets carry the connection through.
 */
public class SOCKSConnectionHandler extends ConnectionHandler
{
  private final Proxy proxy;

  public SOCKSConnectionHandler( String host, int port )
  {
    proxy = new Proxy( Proxy.Type.SOCKS, new InetSocketAddress( host, port ) );
  }

  @Override
  Proxy getProxy()
  {
    return proxy;
  }
}
