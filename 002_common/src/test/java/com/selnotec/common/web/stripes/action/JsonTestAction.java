/*
 * Ajax action bean that answers in JSON: a success object, an application error whose recovery
 * link points at a page bean event, and a check event that needs a valid integer count before its
 * handler runs.
 */
package com.selnotec.common.web.stripes.action;

import com.selnotec.common.json.JacksonJsonSerializer;
import com.selnotec.common.json.JsonDataMap;
import com.selnotec.common.json.JsonSerializer;
import net.sourceforge.stripes.action.HandlesEvent;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;
import net.sourceforge.stripes.validation.Validate;

/**
 * An Ajax bean, as an application writes one.
 */
@UrlBinding( "/test/Json.action" )
public class JsonTestAction extends AjaxActionBase
{
  /**
   * Required only for the check event; a value that is not a number there gives a JSON validation
   * error naming the field and the value.
   */
  @Validate( required = true, on = "check" )
  private Integer count;

  public Integer getCount()
  {
    return count;
  }

  public void setCount( Integer count )
  {
    this.count = count;
  }

  @HandlesEvent( "data" )
  public Resolution onData()
  {
    JsonDataMap json = new JsonDataMap();
    json.put( "success", true );
    json.put( "name", "Ann" );
    return createJsonResolution( json );
  }

  @HandlesEvent( "fail" )
  public Resolution onFail()
  {
    // The key "failed" is resolved with the argument 7, and the recovery URL points at
    // PageTestAction's messages event.
    return createJsonApplicationErrorResolution( PageTestAction.class, "messages", "failed", 7 );
  }

  @HandlesEvent( "check" )
  public Resolution onCheck()
  {
    // Gives the same answer as data; the difference is the validation on count that runs before
    // it.
    return onData();
  }

  @Override
  @SuppressWarnings( "unchecked" )
  protected <T extends JsonSerializer> T getJsonSerializer()
  {
    return (T) new JacksonJsonSerializer();
  }
}
