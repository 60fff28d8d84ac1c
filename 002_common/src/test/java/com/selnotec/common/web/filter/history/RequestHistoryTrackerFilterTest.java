/*
 * Runs RequestHistoryTrackerFilter in embedded Jetty on request, forward and include dispatches,
 * and reads back the session's history as the servlet prints it. A single servlet plays every role
 * by switching on the path. /start forwards to /forwarded, which includes /included, /history
 * prints the tracker, and /logout invalidates the session. The client sends the session cookie
 * from the first response with each later request.
 */
package com.selnotec.common.web.filter.history;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotec.common.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

import static org.junit.Assert.*;

public class RequestHistoryTrackerFilterTest
{
  @Test
  public void tracksRequestsWithTheirForwardsAndIncludesNewestFirst()
    throws Exception
  {
    RequestHistoryTrackerFilter filter = new RequestHistoryTrackerFilter();
    // With room for only two top-level requests, the first one (/old) drops out once /start and
    // /history are recorded.
    filter.setMaxHistoryLength( 2 );

    ServletContextHandler context = new ServletContextHandler( ServletContextHandler.SESSIONS );
    context.setContextPath( "/app" );
    // The filter must also see forward and include dispatches, or the nested lines for /forwarded
    // and /included would not be recorded.
    context.addFilter( new FilterHolder( filter ), "/*", EnumSet.of( DispatcherType.REQUEST, DispatcherType.FORWARD, DispatcherType.INCLUDE ) );
    context.addServlet( new ServletHolder( new HttpServlet()
    {
      @Override
      protected void doGet( HttpServletRequest req, HttpServletResponse res )
        throws IOException
      {
        try
        {
          // during an include the servlet path stays the including one
          Object included = req.getAttribute( "javax.servlet.include.servlet_path" );
          // An included request keeps the servlet path of the request that includes it, so the
          // include attribute is what gives the path actually being served.
          switch ( included != null ? (String) included : req.getServletPath() )
          {
            case "/start":
              req.getRequestDispatcher( "/forwarded" ).forward( req, res );
              break;
            case "/forwarded":
              req.getRequestDispatcher( "/included" ).include( req, res );
              break;
            case "/logout":
              req.getSession().invalidate();
              break;
            case "/history":
              res.getWriter().print( RequestHistoryTrackerFilter.getRequestHistoryTracker( req ) );
              break;
            default:
              res.getWriter().print( "included" );
          }
        }
        catch ( javax.servlet.ServletException e )
        {
          // The overridden doGet declares only IOException, so the dispatcher's ServletException
          // is wrapped in one.
          throw new IOException( e );
        }
      }
    } ), "/" );

    Server server = new Server( new java.net.InetSocketAddress( "127.0.0.1", 0 ) );
    server.setHandler( context );
    server.start();
    try
    {
      String base = "http://127.0.0.1:" + server.getURI().getPort() + "/app";
      // Only the first response sets the session cookie; every later call sends it back.
      String cookie = get( base + "/old", null )[1];
      get( base + "/start?x=1", cookie );
      String history = get( base + "/history", cookie )[0];

      // Splits on runs of line breaks, so blank lines are not counted.
      String[] lines = history.trim().split( "\\R+" );
      // the oldest request fell out of the history of two
      assertEquals( history, 6, lines.length );
      // The current request is listed first, as number 5, with n/a in place of its not-yet-known
      // duration; numbers 1 to 4 were /old, /start, /forwarded and /included.
      assertTrue( history, lines[1].matches( "\\[n/a\\] 5 127\\.0\\.0\\.1:\\d+ GET /app/history" ) );
      assertTrue( history, lines[2].matches( "\\[\\d+ms\\] 2 127\\.0\\.0\\.1:\\d+ GET /app/start\\?x=1" ) );
      // Nested dispatches are indented two spaces per level, tagged F or I, and keep the original
      // query string.
      assertTrue( history, lines[3].matches( "  F \\[\\d+ms\\] 3 .* GET /app/forwarded\\?x=1" ) );
      assertTrue( history, lines[4].matches( "    I \\[\\d+ms\\] 4 .* GET /app/included\\?x=1" ) );

      // a logout ends the session, and no new one is started for it
      assertNull( get( base + "/logout", cookie )[1] );
    }
    finally
    {
      server.stop();
    }
  }

  /**
   * Returns the body and the Set-Cookie header, which is null when no cookie is set;
   * getInputStream throws on an error status, so every call also requires a successful response.
   */
  private static String[] get( String url, String cookie )
    throws IOException
  {
    HttpURLConnection con = (HttpURLConnection) new URL( url ).openConnection();
    if ( cookie != null )
    {
      con.setRequestProperty( "Cookie", cookie );
    }
    try ( InputStream ins = con.getInputStream() )
    {
      return new String[] { new String( IOUtils.readBytesFully( ins ), StandardCharsets.UTF_8 ), con.getHeaderField( "Set-Cookie" ) };
    }
  }
}
