package com.selnotec.common.web.stripes.action.data;

import com.selnotec.common.json.JsonDataMap;
import com.selnotec.common.reflection.ReflectionUtils;

import java.util.List;

/**
 * Base class of the transformations of grid data: filtering, sorting and paging.
 */
public abstract class AbstractDataTransformation
{
  /**
   * Returns the type of the first non-null value of the property in the data items.
   *
   * @return the type; {@code null} if no item has a value of the property
   */
  protected Class<?> getAttributeType( List<JsonDataMap> dataMaps, String property )
  {
    for ( JsonDataMap dataMap : dataMaps )
    {
      Object value = ReflectionUtils.getProperty( dataMap, property );
      if ( value != null )
      {
        return value.getClass();
      }
    }
    return null;
  }
}
