package com.selnotec.common.ex;

/**
 * Unchecked wrapper of an I/O error.
 */
public class IORTException
  extends BaseRuntimeException
{
  public IORTException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
