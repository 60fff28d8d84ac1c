package com.selnotec.common.web.stripes.msg;

import net.sourceforge.stripes.action.SimpleMessage;

/**
 * Simple application error message with its text given directly.
 */
public class MySimpleError extends SimpleMessage
{
  private static final long serialVersionUID = 1L;

  public MySimpleError( String msg, Object... args )
  {
    super( msg, args );
  }
}
