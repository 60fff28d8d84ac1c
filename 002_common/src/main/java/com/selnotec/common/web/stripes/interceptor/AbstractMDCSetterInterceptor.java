package com.selnotec.common.web.stripes.interceptor;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.controller.ExecutionContext;
import net.sourceforge.stripes.controller.Interceptor;
import net.sourceforge.stripes.controller.Intercepts;
import net.sourceforge.stripes.controller.LifecycleStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * An abstract MDC setter interceptor that puts some commonly used variables to MDC:
 * <ol>
 *   <li>HTTP session ID</li>
 *   <li>HttpServletRequest.getServletPath() added with the "request." prefix</li>
 *   <li>Any custom variable defined by a subclass</li>
 * </ol>
 *
 * <p>Subclasses need to implement the {@link #getExtraMdcMap(net.sourceforge.stripes.controller.ExecutionContext)}
 * method which is invoked before the action bean event handler gets invoked. A subclass may populate the passed
 * in MDC map with custom variables.</p>
 */
@Intercepts( {LifecycleStage.RequestInit,
              LifecycleStage.RequestComplete} )
public abstract class AbstractMDCSetterInterceptor implements Interceptor
{
  // Adds the HTTP session ID and servlet path to the MDC when a request starts, plus any entries a
  // subclass returns, and clears the MDC when the request completes.
  private static final Logger log = LoggerFactory.getLogger( AbstractMDCSetterInterceptor.class );

  protected static final String MDC_KEY_SESSION_ID = "request.sessionId";
  protected static final String MDC_KEY_SERVLET_PATH = "request.servletPath";

  @Override
  public final Resolution intercept( ExecutionContext context )
    throws Exception
  {
    if ( context.getLifecycleStage() == LifecycleStage.RequestInit )
    {
      // The extra entries are added after the request entries, so a subclass entry with the same
      // key replaces the session ID or servlet path.
      Map<String, String> mdcMap = new LinkedHashMap<>();
      mdcMap.putAll( getHttpRequestMdcMap( context ) );
      mdcMap.putAll( getExtraMdcMap( context ) );
      // This replaces the whole MDC of the current thread, so values put there earlier on this
      // thread are dropped.
      MDC.setContextMap( mdcMap );

      return context.proceed();
    }
    else
    if ( context.getLifecycleStage() == LifecycleStage.RequestComplete )
    {
      try
      {
        return context.proceed();
      }
      finally
      {
        // Cleared in finally so a pooled thread never carries this request's values into the next
        // request, even when proceed throws.
        MDC.clear();
      }
    }
    else
    {
      return context.proceed();
    }
  }

  /**
   * Returns a map of key/values that are set to MDC before
   * an action bean event handler gets invoked.
   *
   * @param context the execution context.
   * @return a map of key-value pairs that are set to MDC before
   * the action bean event handler is invoked.
   */
  protected abstract Map<String, String> getExtraMdcMap( ExecutionContext context );

  /**
   * Returns a map of HTTP request values that are stored in MDC
   * before the action bean event handler is invoked.
   *
   * @param context the execution context.
   * @return a map of HTTP request values stored to MDC before
   * the action bean event handler is invoked.
   */
  protected Map<String, String> getHttpRequestMdcMap( ExecutionContext context )
  {
    HttpServletRequest req = context.getActionBeanContext().getRequest();
    // Passing true creates a session if none exists, so every request passing through this
    // interceptor ends up with one.
    HttpSession session = req.getSession( true );

    Map<String, String> mdcMap = new LinkedHashMap<>();
    mdcMap.put( MDC_KEY_SESSION_ID, session.getId() );
    mdcMap.put( MDC_KEY_SERVLET_PATH, req.getServletPath() );

    return mdcMap;
  }
}
