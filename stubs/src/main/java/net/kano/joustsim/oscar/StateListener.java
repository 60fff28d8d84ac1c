package net.kano.joustsim.oscar;

/**
 * Stand-in for the joustsim OSCAR client library, which Maven Central does not serve (the AIM and ICQ networks are
 * shut down); it talks to the stand-in IM server of stubs/.
 *
 * Told of each change of a connection's state.
 */
public interface StateListener
{
  void handleStateChange( StateEvent event );
}
