package org.openymsg.network;

import java.net.Proxy;

/**
 * Stand-in for the openymsg Yahoo client library, whose Maven Central build speaks only to the shut-down Yahoo
 * servers; it talks to the stand-in IM server of stubs/.
 *
 * A direct connection.
 */
public class DirectConnectionHandler extends ConnectionHandler
{
  @Override
  Proxy getProxy()
  {
    return Proxy.NO_PROXY;
  }
}
