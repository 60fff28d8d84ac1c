package org.openymsg.network;

import java.net.Proxy;

/**
 * Stand-in for the openymsg Yahoo client library, whose Maven Central build speaks only to the shut-down Yahoo
 * servers; it talks to the stand-in IM server of stubs/.
 *
 * How a session reaches its server: directly or through a proxy.
 */
public abstract class ConnectionHandler
{
  abstract Proxy getProxy();
}
