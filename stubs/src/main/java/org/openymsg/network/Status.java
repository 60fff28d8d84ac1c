package org.openymsg.network;

/**
 * Stand-in for the openymsg Yahoo client library, whose Maven Central build speaks only to the shut-down Yahoo
 * servers; it talks to the stand-in IM server of stubs/.
 *
 * A user's status.
 */
public enum Status
{
  INVISIBLE
}
