package net.kano.joustsim.oscar.oscar.service.icbm;

import net.kano.joustsim.Screenname;

/**
 * Stand-in for the joustsim OSCAR client library, which Maven Central does not serve (the AIM and ICQ networks are
 * shut down); it talks to the stand-in IM server of stubs/.
 *
 * A message that was sent, with its recipient.
 */
public class MessageInfo
{
  private final Message message;

  private final Screenname to;

  MessageInfo( Message message, Screenname to )
  {
    this.message = message;
    this.to = to;
  }

  public Message getMessage()
  {
    return message;
  }

  public Screenname getTo()
  {
    return to;
  }
}
