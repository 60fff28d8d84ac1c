/*
 * Unchecked exception thrown by the action beans; it passes the message, and the cause if there is
 * one, to its base class.
 */
package com.selnotec.common.web.stripes.action;

import com.selnotec.common.ex.BaseRuntimeException;

/**
 * Unchecked exception of the action beans.
 */
public class ActionException
  extends BaseRuntimeException
{
  public ActionException( String message )
  {
    super( message );
  }


  public ActionException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
