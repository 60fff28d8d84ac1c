package net.kano.joustsim.oscar.oscar.service.icbm;

import java.util.Set;

import net.kano.joustsim.Screenname;

/**
 * Stand-in for the joustsim OSCAR client library, which Maven Central does not serve (the AIM and ICQ networks are
 * shut down); it talks to the stand-in IM server of stubs/.
 *
 * Told of new conversations and of messages that could not be sent.
 */
public interface IcbmListener
{
  void buddyInfoUpdated( IcbmService service, Screenname buddy, IcbmBuddyInfo info );

  void newConversation( IcbmService service, Conversation conversation );

  void sendAutomaticallyFailed( IcbmService service, Message message, Set<Conversation> conversations );
}
