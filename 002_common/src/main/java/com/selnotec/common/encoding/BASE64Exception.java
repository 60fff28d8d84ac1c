package com.selnotec.common.encoding;

import com.selnotec.common.ex.BaseException;

/**
 * Thrown when text is not valid Base64.
 */
public class BASE64Exception
  extends BaseException
{
  public BASE64Exception( String message )
  {
    super( message );
  }
}
