package com.selnotec.common.ex;

/**
 * Thrown when an object that supports cloning fails to clone.
 */
public class CloneRTException
  extends BaseRuntimeException
{
  public CloneRTException( Throwable cause )
  {
    super( cause );
  }
}
