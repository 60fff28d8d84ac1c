package com.selnotec.common.web.stripes.action.data;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.json.JsonDataMap;
import com.selnotec.common.reflection.ReflectionUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Implements <em>filtering</em> of sequences of data objects (represented by <em>Data Maps</em>).
 * Only those data objects that match the specified filter criteria are included in the filtered sequence.
 * </p>
 *
 * @see DataFilter
 * @see FilterCriterion
 */
public class DataFiltering extends AbstractDataTransformation
{
  private static final Logger log = LoggerFactory.getLogger( DataFiltering.class );

  private DataFilter filter;

  /**
   * Creates a new data filtering.
   *
   * @param filter data filter
   */
  public DataFiltering( DataFilter filter )
  {
    this.filter = filter;
  }

  /**
   * Applies the data filtering to the {@code dataMaps} sequence.
   *
   * @param dataMaps a sequence of data objects represented by Data Maps
   *
   * @return filtered sequence of data objects represented by Data Maps
   */
  public List<JsonDataMap> apply( List<JsonDataMap> dataMaps )
  {
    if ( filter == null )
    {
      return dataMaps;
    }

    for ( FilterCriterion criterion : filter.getCriteria() )
    {
      dataMaps.removeIf( dataMap -> !matches( dataMap, criterion ) );
    }

    return dataMaps;
  }

  /**
   * Returns {@code true} if the {@code dataMap} matches the filter criterion.
   *
   * @param dataMap          data map to be tested
   * @param filterCriterion  filter criterion
   *
   * @return {@code true} if the {@code dataMap} matches the filter criterion,
   *          {@code false} otherwise
   */
  private boolean matches( JsonDataMap dataMap, FilterCriterion filterCriterion )
  {
    Object propertyValue = ReflectionUtils.getProperty( dataMap, filterCriterion.getProperty() );
    if ( propertyValue != null )
    {
      propertyValue = propertyValue.toString();
    }

    return CommonUtils.safeEquals( filterCriterion.getValue(), propertyValue );
  }
}
