package com.selnotec.common.ex;

/**
 * Thrown where the code reaches a state that cannot occur, such as a missing JDK algorithm.
 */
public class ShouldNeverHappenException
  extends BaseRuntimeException
{
  public ShouldNeverHappenException( String message )
  {
    super( message );
  }


  public ShouldNeverHappenException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
