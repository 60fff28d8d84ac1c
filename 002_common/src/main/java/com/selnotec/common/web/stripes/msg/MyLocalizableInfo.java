package com.selnotec.common.web.stripes.msg;

import net.sourceforge.stripes.action.LocalizableMessage;

/**
 * Localized application info message, looked up by its key in the Stripes message bundle.
 */
public class MyLocalizableInfo extends LocalizableMessage
{
  private static final long serialVersionUID = 1L;

  public MyLocalizableInfo( String key, Object... args )
  {
    super( key, args );
  }
}
