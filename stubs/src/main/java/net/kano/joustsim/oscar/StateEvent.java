package net.kano.joustsim.oscar;

/**
 * Stand-in for the joustsim OSCAR client library, which Maven Central does not serve (the AIM and ICQ networks are
 * shut down); it talks to the stand-in IM server of stubs/.
 *
 * A change of a connection's state.
 */
public class StateEvent
{
  private final State newState;

  StateEvent( State newState )
  {
    this.newState = newState;
  }

  public State getNewState()
  {
    return newState;
  }
}
