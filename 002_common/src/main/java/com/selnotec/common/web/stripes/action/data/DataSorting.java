/*
 * Sorts a list of data maps in place by the property named in the first sort criterion, comparing
 * values through CommonUtils.safeCompare with the given locale. The list comes back unchanged when
 * there is no criterion or when getAttributeType yields null for the property.
 */
package com.selnotec.common.web.stripes.action.data;

import com.selnotec.common.CommonUtils;
import com.selnotec.common.json.JsonDataMap;
import com.selnotec.common.reflection.ReflectionUtils;
import com.selnotec.common.web.WebException;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSorting extends AbstractDataTransformation
{
  private static final Logger log = LoggerFactory.getLogger( DataSorting.class );

  private Locale locale;
  private DataSorter sorter;

  public DataSorting( Locale locale, DataSorter sorter )
  {
    this.locale = locale;
    this.sorter = sorter;
  }

  public List<JsonDataMap> apply( List<JsonDataMap> dataMaps )
  {
    if ( sorter == null || sorter.getCriteria().isEmpty() )
    {
      return dataMaps;
    }
    else
    {
      // Only the first criterion is used; any further ones are ignored.
      final SortCriterion sortCriterion = sorter.getCriteria().get( 0 );

      Class<?> sortByType = getAttributeType( dataMaps, sortCriterion.getProperty() );
      if ( sortByType == null )
      {
        return dataMaps;
      }
      else
      {
        // The comparator casts property values to Comparable, so a type that is not Comparable is
        // rejected here with a WebException instead.
        if ( Comparable.class.isAssignableFrom( sortByType ) )
        {
          dataMaps.sort( ( jsonDataMap1, jsonDataMap2 ) ->
          {
            Comparable v1 = ( Comparable )
                ReflectionUtils.getProperty( jsonDataMap1, sortCriterion.getProperty() );
            Comparable v2 = ( Comparable )
                ReflectionUtils.getProperty( jsonDataMap2, sortCriterion.getProperty() );

            int result = CommonUtils.safeCompare( v1, v2, locale );
            // Negating the result reverses the order for any direction other than ASC.
            return sortCriterion.getDirection() == SortDirection.ASC ? result : -result;
          } );

          return dataMaps;
        }
        else
        {
          throw new WebException( "Type of the sort-by attribute must extend " + Comparable.class.getName() );
        }
      }
    }
  }
}
