/*
 * Exercises the Spring-related helpers. A report from a Spring XML context is filled with locale,
 * time zone and resource bundle parameters. Database initializers must not rerun their script, and
 * an MBean is registered under an object name. Basic credentials are read from the Spring-WS
 * transport context, an endpoint liveness probe runs against a local HTTP server, and a Javassist
 * class loader provider is checked. Tests that set thread-bound or global state restore it in
 * finally blocks.
 */
package com.selnotec.common.spring;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.management.ObjectInstance;
import javax.sql.DataSource;

import com.selnotec.common.spring.editor.ObjectNamePropertyEditor;
import com.selnotec.common.spring.hibernate.JavaAssistHelper;
import com.selnotec.common.spring.ws.WSEndpointUtils;
import com.sun.net.httpserver.HttpServer;
import javassist.util.proxy.ProxyFactory;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.JRPrintText;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.ws.transport.context.DefaultTransportContext;
import org.springframework.ws.transport.context.TransportContextHolder;
import org.springframework.ws.transport.http.HttpServletConnection;

import static org.junit.Assert.*;

public class SpringHelpersTest
{
  @Test
  public void reportDatabaseInitAndObjectNameEditorInASpringContext()
    throws Exception
  {
    try ( GenericXmlApplicationContext ctx = new GenericXmlApplicationContext( "classpath:com/selnotec/common/spring/spring-helpers-context.xml" ) )
    {
      JasperReport report = ctx.getBean( "report", JasperReport.class );
      Map<String, Object> params = new HashMap<>();
      params.put( JRParameter.REPORT_LOCALE, Locale.GERMANY );
      params.put( JRParameter.REPORT_TIME_ZONE, TimeZone.getTimeZone( "Europe/Prague" ) );
      params.put( JRParameter.REPORT_RESOURCE_BUNDLE, ResourceBundle.getBundle( "com.selnotec.common.jasperreports.greeting", Locale.GERMANY ) );
      // An empty data source with one record makes the detail band print once, so the first
      // element of the first page is the text under test.
      JasperPrint print = JasperFillManager.fillReport( report, params, new JREmptyDataSource( 1 ) );
      JRPrintText text = (JRPrintText) print.getPages().get( 0 ).getElements().get( 0 );
      // The expected text shows that the report uses the locale, the time zone and the bundle, and
      // that a key absent from the bundle is printed as the key itself.
      assertEquals( "Hallo de_DE Europe/Prague no.such.key", text.getFullText() );

      // the second initializer found the table and ran the script no second time
      DataSource dataSource = ctx.getBean( "againInitializedDataSource", DataSource.class );
      // A count of 1 rather than 2 is what tells one run of the script from two.
      assertEquals( Integer.valueOf( 1 ), new JdbcTemplate( dataSource ).queryForObject( "SELECT COUNT(*) FROM app_version", Integer.class ) );

      // The bean is looked up by type, so the context must hold exactly one ObjectInstance.
      assertEquals( "Test", ctx.getBean( ObjectInstance.class ).getObjectName().getKeyProperty( "type" ) );
    }

    // An object name needs a colon after its domain; text without one is rejected.
    assertThrows( IllegalArgumentException.class, () -> new ObjectNamePropertyEditor().setAsText( "no colon" ) );
  }

  @Test
  public void basicCredentialsOfTheCurrentWebServiceRequest()
  {
    MockHttpServletRequest request = new MockHttpServletRequest();
    // The password contains a colon, so the credentials are split at the first colon only and
    // "pa:ss" stays whole.
    request.addHeader( "Authorization", "Basic " + Base64.getEncoder().encodeToString( "user:pa:ss".getBytes( StandardCharsets.UTF_8 ) ) );
    // WSEndpointUtils finds the request through this thread-bound transport context, which is why
    // the context is reset to null afterwards.
    TransportContextHolder.setTransportContext( new DefaultTransportContext( new HttpServletConnection( request, new MockHttpServletResponse() ) { } ) );
    try
    {
      assertSame( request, WSEndpointUtils.getHttpServletRequest() );
      assertArrayEquals( new String[] { "user", "pa:ss" }, WSEndpointUtils.getBasicAuthCredentials() );

      request.removeHeader( "Authorization" );
      request.addHeader( "Authorization", "Basic *bad*" );
      // Text that is not valid Base64 yields null rather than an exception.
      assertNull( WSEndpointUtils.getBasicAuthCredentials() );
    }
    finally
    {
      TransportContextHolder.setTransportContext( null );
    }
  }

  @Test
  public void endpointIsAliveWhenItRefusesHeadButServesTheWsdl()
    throws Exception
  {
    HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
    server.createContext( "/ws", exchange ->
    {
      // Requests with no query get 405 and requests with any query get 200; a length of -1 sends
      // no body.
      exchange.sendResponseHeaders( exchange.getRequestURI().getQuery() != null ? 200 : 405, -1 );
      exchange.close();
    } );
    server.createContext( "/down", exchange ->
    {
      exchange.sendResponseHeaders( 503, -1 );
      exchange.close();
    } );
    server.start();
    try
    {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      // The probe reports alive here even though every request without a query is answered with
      // 405.
      assertTrue( WSEndpointUtils.isEndpointAlive( base + "/ws" ) );
      // A 503 on every request counts as down.
      assertFalse( WSEndpointUtils.isEndpointAlive( base + "/down" ) );
    }
    finally
    {
      server.stop( 0 );
    }
    // With the server stopped and nothing expected on port 1, the connection fails, and the probe
    // returns false rather than throwing.
    assertFalse( WSEndpointUtils.isEndpointAlive( "http://127.0.0.1:1/ws" ) );
  }

  @Test
  public void javassistUsesTheContextClassLoader()
  {
    ClassLoader loader = new ClassLoader( getClass().getClassLoader() )
    {
    };
    Thread thread = Thread.currentThread();
    ClassLoader previous = thread.getContextClassLoader();
    // The provider is created before the context loader is swapped, yet it returns the loader that
    // is current at the time of each call.
    ProxyFactory.ClassLoaderProvider provider = JavaAssistHelper.createJavaAssistClassLoader();
    try
    {
      thread.setContextClassLoader( loader );
      assertSame( loader, provider.get( new ProxyFactory() ) );
      // Creating the provider also installs it as Javassist's global classLoaderProvider.
      assertSame( provider, ProxyFactory.classLoaderProvider );
    }
    finally
    {
      // Restores the thread's loader so that later tests on this thread see the usual one.
      thread.setContextClassLoader( previous );
    }
  }
}
