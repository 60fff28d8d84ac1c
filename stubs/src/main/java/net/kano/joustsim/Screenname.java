package net.kano.joustsim;

/**
 * Stand-in for the joustsim OSCAR client library, which Maven Central does not serve (the AIM and ICQ networks are
 * shut down); it talks to the stand-in IM server of stubs/.
 *
 * A screen name; its normal form is lower case without spaces.
 */
public class Screenname
{
  private final String normal;

  public Screenname( String format )
  {
    this.normal = format.replace( " ", "" ).toLowerCase();
  }

  public String getNormal()
  {
    return normal;
  }

  @Override
  public String toString()
  {
    return normal;
  }
}
