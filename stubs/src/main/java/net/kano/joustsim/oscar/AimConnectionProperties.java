package net.kano.joustsim.oscar;

import net.kano.joustsim.Screenname;

/**
 * Stand-in for the joustsim OSCAR client library, which Maven Central does not serve (the AIM and ICQ networks are
 * shut down); it talks to the stand-in IM server of stubs/.
 *
 * The screen name, password and login server of a connection.
 */
public class AimConnectionProperties
{
  private Screenname screenname;

  private String password;

  private String loginHost;

  private int loginPort;

  public AimConnectionProperties( Screenname screenname, String password )
  {
    this.screenname = screenname;
    this.password = password;
  }

  public void setScreenname( Screenname screenname )
  {
    this.screenname = screenname;
  }

  public void setPassword( String password )
  {
    this.password = password;
  }

  public void setLoginHost( String loginHost )
  {
    this.loginHost = loginHost;
  }

  public void setLoginPort( int loginPort )
  {
    this.loginPort = loginPort;
  }

  Screenname getScreenname()
  {
    return screenname;
  }

  String getPassword()
  {
    return password;
  }

  String getLoginHost()
  {
    return loginHost;
  }

  int getLoginPort()
  {
    return loginPort;
  }
}
