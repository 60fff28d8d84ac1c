package com.selnotec.common.web.stripes.msg;

import net.sourceforge.stripes.action.SimpleMessage;

/**
 * Simple application warning message with its text given directly.
 */
public class MySimpleWarning extends SimpleMessage
{
  private static final long serialVersionUID = 1L;

  public MySimpleWarning( String msg, Object... args )
  {
    super( msg, args );
  }
}
