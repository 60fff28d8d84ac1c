/*
 * Holds an ordered, serializable list of sort criteria; addCriterion appends to it, and
 * getCriteria returns the held list itself, so changes to it change the sorter.
 */
package com.selnotec.common.web.stripes.action.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataSorter implements Serializable
{
  private static final long serialVersionUID = 3512742469918686996L;

  private List<SortCriterion> criteria = new ArrayList<>();

  public void addCriterion( SortCriterion criterion )
  {
    criteria.add( criterion );
  }

  public List<SortCriterion> getCriteria()
  {
    return criteria;
  }

  public void setCriteria( List<SortCriterion> criteria )
  {
    this.criteria = criteria;
  }
}
