/*
 * Serializable set of filter criteria that data items must match to be kept; criteria can be added
 * one at a time or the whole list can be replaced.
 */
package com.selnotec.common.web.stripes.action.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Criteria that data items must match to be kept.
 */
public class DataFilter implements Serializable
{
  private static final long serialVersionUID = 1L;

  private List<FilterCriterion> criteria = new ArrayList<>();

  public void addCriterion( FilterCriterion criterion )
  {
    criteria.add( criterion );
  }

  /**
   * Returns the held list itself, not a copy, so changes made through it affect this filter.
   */
  public List<FilterCriterion> getCriteria()
  {
    return criteria;
  }

  public void setCriteria( List<FilterCriterion> criteria )
  {
    this.criteria = criteria;
  }
}
