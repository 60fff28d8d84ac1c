/*
 * Reports a malformed header value expression, such as an unknown macro or a bad offset;
 * ResponseHeadersFilter wraps it in an InvalidHeaderOperationException while building each
 * operation.
 */
package com.selnotec.common.web.filter.headers.expression;

import com.selnotec.common.ex.BaseException;

/**
 * Exception thrown when an invalid value expression is encountered.
 */
public class InvalidValueExpressionException
  extends BaseException
{
  public InvalidValueExpressionException()
  {
  }


  public InvalidValueExpressionException( String message )
  {
    super( message );
  }


  public InvalidValueExpressionException( String message, Throwable cause )
  {
    super( message, cause );
  }


  public InvalidValueExpressionException( Throwable cause )
  {
    super( cause );
  }
}
