/*
 * Handles /Redirect.action by adding a localized instruction that names the target and then
 * forwarding to the redirect JSP, rather than sending an HTTP redirect. Stripes binds target and
 * timeout through the setters before the default handler runs. Whether a timeout was bound picks
 * the message key. The level of the new message matches the most severe application message
 * already on the request (error, then warning, then info), so the instruction appears alongside
 * those messages.
 */
package com.selnotec.common.web.stripes.action.system;

import com.selnotec.common.web.stripes.action.ActionBase;
import com.selnotec.common.web.stripes.msg.MessagesUtils;

import javax.servlet.http.HttpServletRequest;

import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;
import net.sourceforge.stripes.validation.Validate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays a page with an instruction to follow a link which points to a new (most probably permanent) URL.
 *
 * @noinspection UnusedDeclaration
 */
@UrlBinding( "/Redirect.action" )
public class RedirectAction
  extends ActionBase
{
  private static final Logger log = LoggerFactory.getLogger( RedirectAction.class );

  /**
   * With required = true, Stripes records a validation error and does not call the handler when
   * target is absent, so the handler can rely on it being set.
   */
  @Validate( required = true )
  private String target;

  /**
   * Optional; null selects the message variant without a timeout, otherwise it is passed as the
   * first message argument ahead of target.
   */
  private Integer timeout;

  public String getTarget()
  {
    return target;
  }

  public void setTarget( String target )
  {
    this.target = target;
  }

  public Integer getTimeout()
  {
    return timeout;
  }

  public void setTimeout( Integer timeout )
  {
    this.timeout = timeout;
  }

  @DefaultHandler
  public Resolution onAutoRedirect()
  {
    HttpServletRequest req = getRequest();

    // The two branches differ only in the message key and whether timeout is passed before target.
    if ( timeout == null )
    {
      // no timeout specified -> display 'instructions' without a timeout

      if ( MessagesUtils.hasAppErrorMessages( req ) )
      {
        addLocalizedAppError( "instructionsWithoutTimeout", target );
      }
      else if ( MessagesUtils.hasAppWarningMessages( req ) )
      {
        addLocalizedAppWarning( "instructionsWithoutTimeout", target );
      }
      else if ( MessagesUtils.hasAppInfoMessages( req ) )
      {
        addLocalizedAppInfo( "instructionsWithoutTimeout", target );
      }
      else
      {
        // This fallback adds an info message just like the branch above, so with no earlier
        // messages the instruction is still shown at info level.
        addLocalizedAppInfo( "instructionsWithoutTimeout", target );
      }
    }
    else
    {
      // a timeout specified -> display 'instructions'

      if ( MessagesUtils.hasAppErrorMessages( req ) )
      {
        addLocalizedAppError( "instructionsWithTimeout", timeout, target );
      }
      else if ( MessagesUtils.hasAppWarningMessages( req ) )
      {
        addLocalizedAppWarning( "instructionsWithTimeout", timeout, target );
      }
      else if ( MessagesUtils.hasAppInfoMessages( req ) )
      {
        addLocalizedAppInfo( "instructionsWithTimeout", timeout, target );
      }
      else
      {
        addLocalizedAppInfo( "instructionsWithTimeout", timeout, target );
      }
    }

    // A server-side forward keeps the same request, so the messages checked and added above are
    // still reachable from the JSP.
    return getResolutionHelper().forward( "/WEB-INF/jsp/system/redirect.jsp" );
  }
}
