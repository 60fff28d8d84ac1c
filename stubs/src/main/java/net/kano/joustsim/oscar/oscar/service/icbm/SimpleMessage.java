package net.kano.joustsim.oscar.oscar.service.icbm;

/**
 * Stand-in for the joustsim OSCAR client library, which Maven Central does not serve (the AIM and ICQ networks are
 * shut down); it talks to the stand-in IM server of stubs/.
 *
 * A plain text message.
 */
public class SimpleMessage implements Message
{
  private final String body;

  public SimpleMessage( String body, boolean autoResponse )
  {
    this.body = body;
  }

  @Override
  public String getMessageBody()
  {
    return body;
  }
}
