/*
 * Unchecked base of CloneRTException, IORTException, ShouldNeverHappenException,
 * ReflectionException and JsonSerializerException, so callers need not declare them; its
 * constructors mirror RuntimeException's.
 */
package com.selnotec.common.ex;

/**
 * Root of the library's unchecked exceptions.
 */
public class BaseRuntimeException
  extends RuntimeException
{
  public BaseRuntimeException()
  {
  }


  public BaseRuntimeException( String message )
  {
    super( message );
  }


  public BaseRuntimeException( String message, Throwable cause )
  {
    super( message, cause );
  }


  public BaseRuntimeException( Throwable cause )
  {
    super( cause );
  }
}
