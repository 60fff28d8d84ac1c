package net.kano.joustsim.oscar.oscar.service.icbm;

/**
 * Stand-in for the joustsim OSCAR client library, which Maven Central does not serve (the AIM and ICQ networks are
 * shut down); it talks to the stand-in IM server of stubs/.
 *
 * Told of the messages of a conversation; its methods do nothing unless overridden.
 */
public class ConversationAdapter
{
  public void sentMessage( Conversation conversation, MessageInfo messageInfo )
  {
  }
}
