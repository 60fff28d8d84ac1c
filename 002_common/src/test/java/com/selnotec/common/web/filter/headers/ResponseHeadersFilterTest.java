/*
 * Checks that ResponseHeadersFilter applies header operations written as "verb[index] Header" keys
 * inside an embedded Jetty server, honouring the bracketed index. It also checks that malformed
 * keys or value expressions are rejected as soon as the operations are set. The second test drives
 * HeaderExpressions directly. Plain text passes through unchanged, $[now...] expressions become
 * HTTP dates, and bad expressions fail when constructed.
 */
package com.selnotec.common.web.filter.headers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotec.common.web.WebException;
import com.selnotec.common.web.filter.headers.expression.HeaderExpressions;
import com.selnotec.common.web.filter.headers.expression.InvalidValueExpressionException;
import org.junit.Test;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import static org.junit.Assert.*;

public class ResponseHeadersFilterTest
{
  @Test
  public void addsSetsAndRemovesHeadersInIndexOrder()
    throws Exception
  {
    // The insertion order of the LinkedHashMap puts set[2] first, yet the response holds "second",
    // so set[1] ran first and set[2] overwrote it: the index decides, not the map order.
    Map<String, String> operations = new LinkedHashMap<>();
    operations.put( "set[2] X-Mode", "second" );
    operations.put( "set[1] X-Mode", "first" );
    operations.put( "add X-Tag", "a" );
    operations.put( "add[1] X-Tag", "b" );
    // Evaluated when the header is written, giving a date one day ahead.
    operations.put( "set Expires", "$[now+1d]" );
    operations.put( "add X-Old", "gone" );
    // The remove carries an empty value; the response must end up without X-Old even though an add
    // wrote it.
    operations.put( "remove[3] X-Old", "" );

    ResponseHeadersFilter filter = new ResponseHeadersFilter();
    filter.setHeaderOperations( operations );

    // a real container, where a null value removes a header
    ServletContextHandler context = new ServletContextHandler();
    context.addFilter( new FilterHolder( filter ), "/*", EnumSet.of( DispatcherType.REQUEST ) );
    context.addServlet( new ServletHolder( new HttpServlet()
    {
      @Override
      protected void doGet( HttpServletRequest req, HttpServletResponse res )
        throws IOException
      {
        res.getWriter().print( "ok" );
      }
    } ), "/" );
    // Port 0 lets the OS pick a free port, and the actual port is read back from the server URI.
    Server server = new Server( new InetSocketAddress( "127.0.0.1", 0 ) );
    server.setHandler( context );
    server.start();
    try
    {
      HttpURLConnection con = (HttpURLConnection) new URL( "http://127.0.0.1:" + server.getURI().getPort() + "/page" ).openConnection();
      assertEquals( 200, con.getResponseCode() );
      assertEquals( "second", con.getHeaderField( "X-Mode" ) );
      assertEquals( Arrays.asList( "b", "a" ), con.getHeaderFields().get( "X-Tag" ) );
      assertNull( con.getHeaderField( "X-Old" ) );
      long expires = new SimpleDateFormat( "EEE, d MMM yyyy HH:mm:ss z", Locale.US ).parse( con.getHeaderField( "Expires" ) ).getTime();
      // The Expires date must lie within five hours either side of one day from now.
      assertEquals( System.currentTimeMillis() + 24 * 3600 * 1000L, expires, 5 * 3600 * 1000L );
    }
    finally
    {
      server.stop();
    }

    // The bad keys are, in order: an unknown verb, an empty index, an unclosed index, no space
    // before the header name and two spaces before it.
    for ( String bad : new String[] { "put X-A", "set[] X-A", "set[1 X-A", "setX-A", "set  X-A" } )
    {
      assertThrows( bad, WebException.class, () -> new ResponseHeadersFilter().setHeaderOperations( singleton( bad, "v" ) ) );
    }
    // Expressions are checked when the operations are set, so an unknown token fails here and not
    // at request time.
    assertThrows( WebException.class, () -> new ResponseHeadersFilter().setHeaderOperations( singleton( "set X-A", "$[later]" ) ) );
  }

  @Test
  public void headerExpressions()
    throws Exception
  {
    assertEquals( "max-age=60", new HeaderExpressions( "max-age=60" ).evaluate() );
    // An unclosed "$[" stays plain text instead of failing.
    assertEquals( "a $[b", new HeaderExpressions( "a $[b" ).evaluate() );
    String expr = new HeaderExpressions( "x $[now-1y+2M] y" ).evaluate();
    // Months and years can be combined in one expression; the result is a GMT date, checked only
    // by its shape because its value moves with the clock.
    assertTrue( expr, expr.matches( "x \\w{3}, \\d{1,2} \\w{3} \\d{4} \\d\\d:\\d\\d:\\d\\d GMT y" ) );
    // These are rejected: text after "now", an unknown operator, a missing amount, an unknown unit
    // and a missing unit.
    for ( String bad : new String[] { "$[nowx]", "$[now*1d]", "$[now+d]", "$[now+1q]", "$[now+1]" } )
    {
      assertThrows( bad, InvalidValueExpressionException.class, () -> new HeaderExpressions( bad ) );
    }
  }

  /**
   * Builds a one-entry map for the rejection checks.
   */
  private static Map<String, String> singleton( String key, String value )
  {
    Map<String, String> map = new LinkedHashMap<>();
    map.put( key, value );
    return map;
  }
}
