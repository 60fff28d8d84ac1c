/*
 * Serializable bean naming the property to sort by and its direction; a criterion built without a
 * direction sorts ascending because of the field's initial value.
 */
package com.selnotec.common.web.stripes.action.data;

import java.io.Serializable;

/**
 * A property to sort by and the direction, ascending unless given.
 */
public class SortCriterion implements Serializable
{
  private static final long serialVersionUID = 1L;

  private String property;

  /**
   * ASC unless a setter call replaces it, so a sort sent without a direction still has one.
   */
  private SortDirection direction = SortDirection.ASC;

  public String getProperty()
  {
    return property;
  }

  public void setProperty( String property )
  {
    this.property = property;
  }

  public SortDirection getDirection()
  {
    return direction;
  }

  public void setDirection( SortDirection direction )
  {
    this.direction = direction;
  }
}
