/*
 * Page action bean in which each event exercises one helper of ActionBase. The helpers cover info,
 * warning and error messages, field highlighting with validation errors, and a field required for
 * just one event. The remaining events forward or redirect to another bean through the resolution
 * helper, as a plain forward, a redirect to a descriptor, a safe redirect, a frame breakout and an
 * auto-redirect.
 */
package com.selnotec.common.web.stripes.action;

import java.util.Collections;

import com.selnotec.common.web.stripes.ActionDescriptor;
import com.selnotec.common.web.stripes.ResolutionScheme;
import net.sourceforge.stripes.action.ForwardResolution;
import net.sourceforge.stripes.action.HandlesEvent;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;
import net.sourceforge.stripes.validation.Validate;

/**
 * A page bean, as an application writes one.
 */
@UrlBinding( "/test/Page.action" )
public class PageTestAction extends ActionBase
{
  /**
   * Required only on the validate event; every other event runs without it.
   */
  @Validate( required = true, on = "validate" )
  private String name;

  public String getName()
  {
    return name;
  }

  public void setName( String name )
  {
    this.name = name;
  }

  @HandlesEvent( "messages" )
  public Resolution onMessages()
  {
    // The key is resolved relative to this class, so it becomes this class's fully qualified name
    // followed by ".saved".
    addLocalizedAppInfo( "saved", 1 );
    addSimpleAppWarning( "Careful with {0}.", "x" );
    addLocalizedAppError( "@.global.error" );
    return new ForwardResolution( "/page.jsp" );
  }

  @HandlesEvent( "highlight" )
  public Resolution onHighlight()
  {
    // Name is marked before its error is added; the test then expects exactly one error on name.
    addValidationErrorHighlightingToFields( "name" );
    addSimpleFieldValidationError( "name", "Name is wrong." );
    addLocalizedValidationError( "global" );
    // Returns to the page the request came from.
    return getContext().getSourcePageResolution();
  }

  @HandlesEvent( "validate" )
  public Resolution onValidate()
  {
    return new ForwardResolution( "/ok.jsp" );
  }

  @HandlesEvent( "toBean" )
  public Resolution onToBean()
  {
    return getResolutionHelper().forward( JsonTestAction.class, "data" );
  }

  @HandlesEvent( "toDescriptor" )
  public Resolution onToDescriptor()
  {
    return getResolutionHelper().redirect( new ActionDescriptor( JsonTestAction.class, "data" ) );
  }

  @HandlesEvent( "safe" )
  public Resolution onSafe()
  {
    // Forces https on the default port (-1) and adds a=1 to the query.
    return getResolutionHelper().safeRedirect( JsonTestAction.class, "data", Collections.singletonMap( "a", "1" ),
                                               ResolutionScheme.FORCE_HTTPS, -1 );
  }

  @HandlesEvent( "breakout" )
  public Resolution onBreakout()
  {
    // A null event and null parameters give the bare bean URL; the answer page breaks out of
    // frames through window.top, on port 8080 over http.
    return getResolutionHelper().safeBreakoutRedirect( JsonTestAction.class, null, null, ResolutionScheme.FORCE_HTTP, 8080 );
  }

  @HandlesEvent( "current" )
  public Resolution onCurrent()
  {
    // Goes through the redirect action with a timeout of 5, keeping the scheme of the current
    // request.
    return getResolutionHelper().safeRedirectToAutoRedirectAction( JsonTestAction.class, "data", null, 5,
                                                                   ResolutionScheme.USE_CURRENT, -1 );
  }
}
