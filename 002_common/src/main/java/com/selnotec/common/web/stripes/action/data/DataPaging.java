/*
 * Cuts one page out of a list: apply returns at most limit elements starting at startAt, or the
 * list unchanged when either bound is null.
 */
package com.selnotec.common.web.stripes.action.data;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataPaging extends AbstractDataTransformation
{
  private static final Logger log = LoggerFactory.getLogger( DataPaging.class );

  private Integer limit;
  private Integer startAt;

  public DataPaging( Integer startAt, Integer limit )
  {
    this.startAt = startAt;
    this.limit = limit;
  }

  public <T> List<T> apply( List<T> dataSet )
  {
    if ( startAt == null || limit == null )
    {
      return dataSet;
    }

    if ( startAt < 0 )
    {
      startAt = 0;
    }

    if ( limit < 0 )
    {
      limit = 0;
    }

    if ( dataSet.isEmpty() )
    {
      return dataSet;
    }

    if ( startAt >= dataSet.size() )
    {
      return new ArrayList<>();
    }

    // Shrinks limit to what remains and keeps it for later calls; e.g. size 10, startAt 8, limit 5
    // gives limit 2 and subList(8, 10).
    if ( startAt + limit > dataSet.size() )
    {
      limit = dataSet.size() - startAt;
    }

    return dataSet.subList( startAt, startAt + limit );
  }
}
