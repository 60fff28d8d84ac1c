package org.openymsg.network;

/**
 * Stand-in for the openymsg Yahoo client library, whose Maven Central build speaks only to the shut-down Yahoo
 * servers; it talks to the stand-in IM server of stubs/.
 *
 * Told of the events of a session.
 */
public interface SessionListener
{
  void dispatch( FireEvent event );
}
