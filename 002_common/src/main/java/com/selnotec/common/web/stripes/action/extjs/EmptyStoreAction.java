package com.selnotec.common.web.stripes.action.extjs;

import com.selnotec.common.json.JacksonJsonSerializer;
import com.selnotec.common.json.JsonDataMap;
import com.selnotec.common.json.JsonSerializer;

import java.util.Collections;

import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.HttpCache;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * ExtJS Grid Data Sources use this action as a fallback data source.
 * </p>
 *
 * <p>
 * The client side calls this action to obtain an empty response that it can put directly to
 * grid Stores.
 * </p>
 *
 * <p>
 * The action params are:
 * </p>
 *
 * <ul>
 *   <li>rootProperty - client-side JsonStore to define its root property name. The root property
 *   must match 100%.</li>
 *   <li>successProperty - client-side JsonStore to define its success property name. The success
 *   property must match 100%.</li>
 *   <li>totalProperty - client-side JsonStore to define its total property name. The total property
 *   must match 100%.</li>
 * </ul>
 */
@UrlBinding( "/common/extjs/EmptyStore.action" )
@HttpCache( allow = true,
    expires = 24 /*hours*/ * 60 /*minutes*/ * 60 /*seconds*/ )
// expire in 1 day

public class EmptyStoreAction extends ExtJsAjaxActionBase
{
  private static final Logger log = LoggerFactory.getLogger( EmptyStoreAction.class );

  private static final JsonSerializer JSON_SERIALIZER = new JacksonJsonSerializer();

  private String rootProperty = "data";
  private String successProperty = "success";
  private String totalProperty = "total";

  /**
   * @return rootProperty data source root property name
   */
  public String getRootProperty()
  {
    return rootProperty;
  }

  /**
   * @param rootProperty data source root property name
   */
  public void setRootProperty( String rootProperty )
  {
    this.rootProperty = rootProperty;
  }

  /**
   * @return successProperty data source success property name
   */
  public String getSuccessProperty()
  {
    return successProperty;
  }

  /**
   * @param successProperty data source success property name
   */
  public void setSuccessProperty( String successProperty )
  {
    this.successProperty = successProperty;
  }

  /**
   * @return totalProperty data source total property name
   */
  public String getTotalProperty()
  {
    return totalProperty;
  }

  /**
   * @param totalProperty data source total property name
   */
  public void setTotalProperty( String totalProperty )
  {
    this.totalProperty = totalProperty;
  }

  @DefaultHandler
  public Resolution onDefault()
  {
    JsonDataMap jsRoot = new JsonDataMap();

    jsRoot.put( successProperty, Boolean.TRUE );
    jsRoot.put( totalProperty, 0 );
    jsRoot.put( rootProperty, Collections.emptyList() );

    return createJsonResolution( jsRoot );
  }

  @Override
  @SuppressWarnings( "unchecked" )
  protected <T extends JsonSerializer> T getJsonSerializer()
  {
    return ( T ) JSON_SERIALIZER;
  }
}
