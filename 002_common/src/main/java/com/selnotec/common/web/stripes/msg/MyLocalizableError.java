package com.selnotec.common.web.stripes.msg;

import net.sourceforge.stripes.action.LocalizableMessage;

/**
 * Localized application error message, looked up by its key in the Stripes message bundle.
 */
public class MyLocalizableError extends LocalizableMessage
{
  private static final long serialVersionUID = 1L;

  public MyLocalizableError( String key, Object... args )
  {
    super( key, args );
  }
}
