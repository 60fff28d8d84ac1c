/*
 * Checked exception of the security code; SecurityUtils.secretKeyFromBASE64 throws it, wrapping a
 * BASE64Exception, when the key text is not valid Base64.
 */
package com.selnotec.common.security;

import com.selnotec.common.ex.BaseException;

/**
 * Checked exception of the security classes.
 */
public class XSecurityException
  extends BaseException
{
  public XSecurityException( String message )
  {
    super( message );
  }


  public XSecurityException( String message, Throwable cause )
  {
    super( message, cause );
  }


  public XSecurityException( Throwable cause )
  {
    super( cause );
  }
}
