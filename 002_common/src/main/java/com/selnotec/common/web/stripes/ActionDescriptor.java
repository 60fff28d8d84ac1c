package com.selnotec.common.web.stripes;

import net.sourceforge.stripes.action.ActionBean;

/**
 * An action bean type with the event to run on it.
 */
public class ActionDescriptor
{
  private final Class<? extends ActionBean> beanType;

  private final String eventName;

  public ActionDescriptor( Class<? extends ActionBean> beanType, String eventName )
  {
    this.beanType = beanType;
    this.eventName = eventName;
  }

  public Class<? extends ActionBean> getBeanType()
  {
    return beanType;
  }

  public String getEventName()
  {
    return eventName;
  }
}
