package com.selnotec.common.web.stripes.msg;

import net.sourceforge.stripes.action.LocalizableMessage;

/**
 * Localized application warning message, looked up by its key in the Stripes message bundle.
 */
public class MyLocalizableWarning extends LocalizableMessage
{
  private static final long serialVersionUID = 1L;

  public MyLocalizableWarning( String key, Object... args )
  {
    super( key, args );
  }
}
