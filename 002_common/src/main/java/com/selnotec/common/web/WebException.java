package com.selnotec.common.web;

import com.selnotec.common.ex.BaseRuntimeException;

/**
 * Unchecked exception of the web helpers and filters.
 */
public class WebException
  extends BaseRuntimeException
{
  public WebException( String message )
  {
    super( message );
  }


  public WebException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
