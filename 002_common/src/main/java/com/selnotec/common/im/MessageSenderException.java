package com.selnotec.common.im;

import com.selnotec.common.ex.BaseException;

/**
 * Thrown when an instant message cannot be sent or the IM connection fails.
 */
public class MessageSenderException
  extends BaseException
{
  public MessageSenderException( String message )
  {
    super( message );
  }


  public MessageSenderException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
