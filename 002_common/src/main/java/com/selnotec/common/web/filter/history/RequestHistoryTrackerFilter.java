/*
 * Servlet filter that wires a RequestHistoryTracker into each HTTP request. Before passing the
 * request down the chain it gets or creates the tracker in the session and calls requestStarted.
 * In a finally block it looks the tracker up again, without creating a session, and calls
 * requestFinished. This keeps the start/finish pairs balanced even when the chain throws. The
 * static getter lets other code read the tracker from the session. maxHistoryLength must be set
 * before the first tracker is created.
 */
package com.selnotec.common.web.filter.history;

import com.selnotec.common.web.WebUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class RequestHistoryTrackerFilter
  implements Filter
{
  private static final Logger log = LoggerFactory.getLogger( RequestHistoryTrackerFilter.class );

  /**
   * Session attribute storing the request history tracker instance.
   */
  private static final String SESATTR_REQUEST_HISTORY_TRACKER = "_sl.req_hist_tracker";

  private FilterConfig cfg;

  /**
   * Stays 0 unless the setter is called; every new tracker gets this value as its buffer length.
   */
  private int maxHistoryLength;

  /**
   * request.getSession() creates a session when the request has none, so calling this starts a
   * session.
   */
  public static RequestHistoryTracker getRequestHistoryTracker( HttpServletRequest request )
  {
    HttpSession session = request.getSession();
    return session == null ? null : (RequestHistoryTracker )session.getAttribute( SESATTR_REQUEST_HISTORY_TRACKER );
  }

  public void destroy()
  {
    if ( log.isInfoEnabled() )
    {
      log.info( "Successfully destroyed." );
    }
  }

  public void doFilter( ServletRequest request, ServletResponse response, FilterChain filterChain ) throws IOException, ServletException
  {
    // Non-HTTP requests pass through without being tracked.
    if ( request instanceof HttpServletRequest )
    {
      HttpServletRequest req = (HttpServletRequest )request;
      HttpServletResponse res = (HttpServletResponse )response;

      if ( log.isDebugEnabled() )
      {
        log.debug( "Applying {}  to {}", cfg.getFilterName(), req.getRequestURI() );
      }

      preDoFilter( req );

      try
      {
        filterChain.doFilter( req, res );
      }
      finally
      {
        // Runs even when the chain throws, so the ID pushed in preDoFilter is always popped.
        postDoFilter( req );
      }
    }
    else
    {
      filterChain.doFilter( request, response );
    }
  }

  public void init( FilterConfig filterConfig ) throws ServletException
  {
    cfg = filterConfig;

    if ( log.isInfoEnabled() )
    {
      log.info( "Successfully initialized, maxHistoryLength={}", maxHistoryLength );
    }
  }

  @Required
  public void setMaxHistoryLength( int maxHistoryLength )
  {
    this.maxHistoryLength = maxHistoryLength;
  }

  /**
   * Double-checked under the session lock, so concurrent first requests in one session should end
   * up sharing a single tracker instead of overwriting each other.
   */
  private RequestHistoryTracker getOrCreateRequestHistoryTracker( HttpServletRequest req )
  {
    HttpSession session = req.getSession();

    RequestHistoryTracker tracker = getRequestHistoryTracker( req );

    if ( tracker == null )
    {
      synchronized ( session )
      {
        tracker = getRequestHistoryTracker( req );

        if ( tracker == null )
        {
          tracker = new RequestHistoryTracker( maxHistoryLength );
          WebUtils.setSessionAttribute( SESATTR_REQUEST_HISTORY_TRACKER, tracker, session );
        }
      }
    }

    return tracker;
  }

  private void postDoFilter( HttpServletRequest req )
  {
    // The handled request may have invalidated its session, as a logout does; no new one is made.
    HttpSession session = req.getSession( false );
    // If the session was invalidated, or replaced by a new one without a tracker, requestFinished
    // is skipped and the ID stack stays on the request.
    RequestHistoryTracker tracker = session == null ? null : (RequestHistoryTracker )session.getAttribute( SESATTR_REQUEST_HISTORY_TRACKER );

    if ( tracker != null )
    {
      tracker.requestFinished( req );
    }
  }

  private void preDoFilter( HttpServletRequest req )
  {
    RequestHistoryTracker tracker = getOrCreateRequestHistoryTracker( req );

    tracker.requestStarted( req );
  }
}
