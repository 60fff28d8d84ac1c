package net.kano.joustsim.oscar;

import net.kano.joustsim.Screenname;

/**
 * Stand-in for the joustsim OSCAR client library, which Maven Central does not serve (the AIM and ICQ networks are
 * shut down); it talks to the stand-in IM server of stubs/.
 */
public class DefaultAimSession implements AimSession
{
  public DefaultAimSession( AppSession appSession, Screenname screenname )
  {
  }

  @Override
  public AimConnection openConnection( AimConnectionProperties properties )
  {
    return new AimConnection( properties );
  }
}
