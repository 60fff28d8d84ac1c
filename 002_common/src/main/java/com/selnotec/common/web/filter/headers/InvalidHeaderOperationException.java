/*
 * Signals a malformed header operation key or value; ResponseHeadersFilter raises it while parsing
 * its configuration and wraps it in a WebException.
 */
package com.selnotec.common.web.filter.headers;

import com.selnotec.common.ex.BaseException;

/**
 * Exception thrown when an invalid header operation is encountered.
 */
public class InvalidHeaderOperationException
  extends BaseException
{
  public InvalidHeaderOperationException()
  {
  }


  public InvalidHeaderOperationException( String message )
  {
    super( message );
  }


  public InvalidHeaderOperationException( String message, Throwable cause )
  {
    super( message, cause );
  }


  public InvalidHeaderOperationException( Throwable cause )
  {
    super( cause );
  }
}
