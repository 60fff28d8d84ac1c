/*
 * Stripes action bean that serves five fixed rows as JSON after applying the bound filter, sort
 * and paging parameters, in that order. Each row's rank is its index in the fixed array, which
 * gives a stable order to sort on. Filtering runs before paging, so start and limit count only the
 * rows that matched the filter.
 */
package com.selnotec.common.web.stripes.action;

import java.util.ArrayList;
import java.util.List;

import com.selnotec.common.json.JacksonJsonSerializer;
import com.selnotec.common.json.JsonDataMap;
import com.selnotec.common.json.JsonSerializer;
import com.selnotec.common.web.stripes.action.data.DataFilter;
import com.selnotec.common.web.stripes.action.data.DataFiltering;
import com.selnotec.common.web.stripes.action.data.DataPaging;
import com.selnotec.common.web.stripes.action.data.DataSorter;
import com.selnotec.common.web.stripes.action.data.DataSorting;
import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;

/**
 * A grid store bean filtering, sorting and paging its rows as ExtJS asks.
 */
@UrlBinding( "/test/Grid.action" )
public class GridTestAction extends AjaxActionBase
{
  /**
   * Bound from the JSON filter parameter; malformed JSON becomes a JSON validation error instead
   * of reaching onLoad, as the tests show.
   */
  private DataFilter filter;

  private DataSorter sort;

  /**
   * A zero-based offset into the filtered, sorted rows, so start 4 picks the fifth row; start and
   * limit stay null when they are not sent.
   */
  private Integer start;

  private Integer limit;

  public DataFilter getFilter()
  {
    return filter;
  }

  public void setFilter( DataFilter filter )
  {
    this.filter = filter;
  }

  public DataSorter getSort()
  {
    return sort;
  }

  public void setSort( DataSorter sort )
  {
    this.sort = sort;
  }

  public Integer getStart()
  {
    return start;
  }

  public void setStart( Integer start )
  {
    this.start = start;
  }

  public Integer getLimit()
  {
    return limit;
  }

  public void setLimit( Integer limit )
  {
    this.limit = limit;
  }

  @DefaultHandler
  public Resolution onLoad()
  {
    List<JsonDataMap> rows = new ArrayList<>();
    String[][] data = { { "Eva", "a" }, { "Ann", "a" }, { "Zoe", "b" }, { "Bob", "a" }, { "Cyril", "a" } };
    for ( int i = 0; i < data.length; i++ )
    {
      JsonDataMap row = new JsonDataMap();
      row.put( "name", data[i][0] );
      row.put( "group", data[i][1] );
      row.put( "rank", i );
      rows.add( row );
    }
    // Each step's result feeds the next, and the locale decides how names compare; for example,
    // group a leaves Eva, Ann, Bob and Cyril, descending by name gives Eva, Cyril, Bob, Ann, and
    // start 1 with limit 2 keeps Cyril and Bob.
    rows = new DataFiltering( filter ).apply( rows );
    rows = new DataSorting( getLocale(), sort ).apply( rows );
    return createJsonResolution( new DataPaging( start, limit ).apply( rows ) );
  }

  /**
   * Overridden so that this bean's JSON output is written by the Jackson-based serializer.
   */
  @Override
  @SuppressWarnings( "unchecked" )
  protected <T extends JsonSerializer> T getJsonSerializer()
  {
    return (T) new JacksonJsonSerializer();
  }
}
