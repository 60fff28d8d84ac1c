package com.selnotec.common.web.stripes.msg;

import net.sourceforge.stripes.action.SimpleMessage;

/**
 * Simple application info message with its text given directly.
 */
public class MySimpleInfo extends SimpleMessage
{
  private static final long serialVersionUID = 1L;

  public MySimpleInfo( String msg, Object... args )
  {
    super( msg, args );
  }
}
