/*
 * Checked exception that the library's checked exceptions extend; its constructors mirror those of
 * Exception and pass their arguments on unchanged.
 */
package com.selnotec.common.ex;

/**
 * Root of the library's checked exceptions.
 */
public class BaseException
  extends Exception
{
  public BaseException()
  {
  }


  public BaseException( String message )
  {
    super( message );
  }


  public BaseException( String message, Throwable cause )
  {
    super( message, cause );
  }


  public BaseException( Throwable cause )
  {
    super( cause );
  }
}
