package com.selnotec.common.web.stripes.action.extjs;

import com.selnotec.common.web.stripes.action.AjaxActionBase;

/**
 * Base class of the action beans that serve ExtJS clients.
 */
public abstract class ExtJsAjaxActionBase
    extends AjaxActionBase
{
  private static final long serialVersionUID = 1L;
}
