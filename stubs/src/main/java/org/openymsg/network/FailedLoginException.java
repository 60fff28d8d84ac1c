package org.openymsg.network;

/**
 * Stand-in for the openymsg Yahoo client library, whose Maven Central build speaks only to the shut-down Yahoo
 * servers; it talks to the stand-in IM server of stubs/.
 *
 * Thrown when the server's answer to a login is not understood.
 */
public class FailedLoginException extends Exception
{
  public FailedLoginException( String message )
  {
    super( message );
  }
}
