package org.openymsg.network;

/**
 * Stand-in for the openymsg Yahoo client library, whose Maven Central build speaks only to the shut-down Yahoo
 * servers; it talks to the stand-in IM server of stubs/.
 *
 * An event of a session.
 */
public class FireEvent
{
  private final String description;

  FireEvent( String description )
  {
    this.description = description;
  }

  @Override
  public String toString()
  {
    return description;
  }
}
