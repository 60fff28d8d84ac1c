/*
 * Serializable bean pairing a property name with the value it must have; the value is held as
 * text, whatever the property's own type.
 */
package com.selnotec.common.web.stripes.action.data;

import java.io.Serializable;

/**
 * A property and the value it must have.
 */
public class FilterCriterion implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String property;

  private String value;

  public String getProperty()
  {
    return property;
  }

  public void setProperty( String property )
  {
    this.property = property;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue( String value )
  {
    this.value = value;
  }
}
