package net.kano.joustsim.oscar;

import net.kano.joustsim.Screenname;

/**
 * Stand-in for the joustsim OSCAR client library, which Maven Central does not serve (the AIM and ICQ networks are
 * shut down); it talks to the stand-in IM server of stubs/.
 *
 * The application's session, which opens an AIM session per screen name.
 */
public interface AppSession
{
  AimSession openAimSession( Screenname screenname );
}
