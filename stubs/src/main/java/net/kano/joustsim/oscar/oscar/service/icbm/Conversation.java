package net.kano.joustsim.oscar.oscar.service.icbm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kano.joustsim.Screenname;

/**
 * Stand-in for the joustsim OSCAR client library, which Maven Central does not serve (the AIM and ICQ networks are
 * shut down); it talks to the stand-in IM server of stubs/.
 *
 * A conversation with a buddy.
 */
public class Conversation
{
  private final Screenname buddy;

  private final List<ConversationAdapter> listeners = new CopyOnWriteArrayList<>();

  Conversation( Screenname buddy )
  {
    this.buddy = buddy;
  }

  public Screenname getBuddy()
  {
    return buddy;
  }

  public void addConversationListener( ConversationAdapter listener )
  {
    listeners.add( listener );
  }

  void fireSent( MessageInfo messageInfo )
  {
    for ( ConversationAdapter listener : listeners )
    {
      listener.sentMessage( this, messageInfo );
    }
  }
}
