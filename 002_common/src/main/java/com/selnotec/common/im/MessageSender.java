package com.selnotec.common.im;

/**
 * Defines a contract for sending messages over Instant Messaging networks such as ICQ, Jabber, etc.
 *
 */
public interface MessageSender
{
  /**
   * Connects to the IM server.
   *
   * @throws MessageSenderException if the connection cannot be established.
   */
  void connect()
      throws MessageSenderException;

  /**
   * Disconnects from the IM server.
   *
   * @throws MessageSenderException if the connection cannot be closed.
   */
  void disconnect()
      throws MessageSenderException;

  /**
   * Returns <code>true</code> if the {@link MessageSender} is connected to the IM network.
   *
   * @return <code>true</code> if the {@link MessageSender} is connected to the IM network;
   *         <code>false</code> otherwise.
   *
   * @throws MessageSenderException if the connection status cannot be obtained for some reason.
   */
  boolean isConnected()
      throws MessageSenderException;

  /**
   * Sends a text message to the UIN specified in the <code>to</code> parameter.
   *
   * @param to The recipient UIN of the message.
   * @param msg The text of the message. See the protocol specific
   *            developer's guide for the maximum supported message length.
   *
   * @throws MessageSenderException if the message cannot be sent.
   */
  void sendMessage(String to, String msg)
      throws MessageSenderException;
}
