package net.kano.joustsim.oscar.oscar.service.icbm;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.selnotec.stubs.im.ImClientConnection;
import net.kano.joustsim.Screenname;

/**
 * Stand-in for the joustsim OSCAR client library, which Maven Central does not serve (the AIM and ICQ networks are
 * shut down); it talks to the stand-in IM server of stubs/.
 *
 * The instant-message service of an online connection. {@link #sendAutomatically} opens a conversation, sends the
 * message and tells the conversation's listeners once the server accepted it, or the service's listeners that it
 * failed.
 */
public class IcbmService
{
  private final ImClientConnection connection;

  private final List<IcbmListener> listeners = new CopyOnWriteArrayList<>();

  public IcbmService( ImClientConnection connection )
  {
    this.connection = connection;
  }

  public void addIcbmListener( IcbmListener listener )
  {
    listeners.add( listener );
  }

  public void removeIcbmListener( IcbmListener listener )
  {
    listeners.remove( listener );
  }

  public void sendAutomatically( Screenname buddy, Message message )
  {
    Conversation conversation = new Conversation( buddy );
    for ( IcbmListener listener : listeners )
    {
      listener.newConversation( this, conversation );
    }

    String answer;
    try
    {
      answer = connection.request( "MSG " + buddy.getNormal() + ' ' + message.getMessageBody() );
    }
    catch ( IOException e )
    {
      answer = "FAIL " + e.getMessage();
    }

    if ( "OK".equals( answer ) )
    {
      conversation.fireSent( new MessageInfo( message, buddy ) );
    }
    else
    {
      for ( IcbmListener listener : listeners )
      {
        listener.sendAutomaticallyFailed( this, message, Collections.singleton( conversation ) );
      }
    }
  }
}
