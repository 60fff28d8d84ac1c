/*
 * Runs the action bean bases inside a Stripes mock servlet context, one MockRoundtrip per request,
 * and checks forwards, redirects, request-scoped messages, validation errors and JSON bodies. The
 * context is built once for the class. The Stripes filter scans the action package for beans and
 * the conversion extension package for type converters. The SVG export action writes its temporary
 * files to a JUnit temporary folder. A fresh roundtrip is built for every request.
 */
package com.selnotec.common.web.stripes.action;

import java.io.File;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.selnotec.common.web.stripes.action.extjs.EmptyStoreAction;
import com.selnotec.common.web.stripes.action.extjs.SvgTestAction;
import com.selnotec.common.web.stripes.action.system.RedirectAction;
import com.selnotec.common.web.stripes.msg.MessageConst;
import com.selnotec.common.web.stripes.msg.MyLocalizableError;
import com.selnotec.common.web.stripes.msg.MyLocalizableInfo;
import com.selnotec.common.web.stripes.msg.MySimpleWarning;
import net.sourceforge.stripes.action.ActionBeanContext;
import net.sourceforge.stripes.action.LocalizableMessage;
import net.sourceforge.stripes.action.Message;
import net.sourceforge.stripes.controller.DispatcherServlet;
import net.sourceforge.stripes.controller.StripesFilter;
import net.sourceforge.stripes.mock.MockRoundtrip;
import net.sourceforge.stripes.mock.MockServletContext;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The action bean bases, grid data and navigation, run inside Stripes as a web application runs them.
 */
public class StripesActionTest
{
  /**
   * As a class rule, the folder exists before startStripes runs and is deleted after the last
   * test.
   */
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Shared by all tests; each MockRoundtrip runs its request through this context's filter and
   * dispatcher.
   */
  private static MockServletContext context;

  @BeforeClass
  public static void startStripes()
  {
    context = new MockServletContext( "test" );
    Map<String, String> params = new HashMap<>();
    params.put( "ActionResolver.Packages", "com.selnotec.common.web.stripes.action" );
    params.put( "Extension.Packages", "com.selnotec.common.web.stripes.convert.extjs" );
    context.addFilter( StripesFilter.class, "StripesFilter", params );
    context.setServlet( DispatcherServlet.class, "StripesDispatcher", null );
    // A static field on the action, so the folder must be set before any SVG request runs.
    SvgTestAction.tempDir = tmp.getRoot();
  }

  private static String compact( MockRoundtrip trip )
  {
    // Removes all whitespace so that output compares regardless of formatting; this also strips
    // the spaces inside strings, as in "Failedwith7".
    return trip.getOutputString().replaceAll( "\\s", "" );
  }

  @Test
  public void pageBeanMessagesErrorsAndDefaultEvent()
    throws Exception
  {
    MockRoundtrip trip = new MockRoundtrip( context, PageTestAction.class );
    trip.execute( "messages" );
    assertEquals( "/page.jsp", trip.getForwardUrl() );
    List<Message> infos = (List<Message>) trip.getRequest().getAttribute( MessageConst.REQATTR_INFO_MESSAGES );
    assertTrue( infos.get( 0 ) instanceof MyLocalizableInfo );
    // Localized message keys are prefixed with the bean's class name.
    assertEquals( PageTestAction.class.getName() + ".saved", ( (LocalizableMessage) infos.get( 0 ) ).getMessageKey() );
    assertTrue( ( (List<?>) trip.getRequest().getAttribute( MessageConst.REQATTR_WARNING_MESSAGES ) ).get( 0 ) instanceof MySimpleWarning );
    assertTrue( ( (List<?>) trip.getRequest().getAttribute( MessageConst.REQATTR_ERROR_MESSAGES ) ).get( 0 ) instanceof MyLocalizableError );

    // a highlighted field takes a later error on that field
    trip = new MockRoundtrip( context, PageTestAction.class );
    trip.execute( "highlight" );
    assertEquals( 1, trip.getValidationErrors().get( "name" ).size() );
    // The source page resolution forwards to the mock's default source page.
    assertEquals( MockRoundtrip.DEFAULT_SOURCE_PAGE, trip.getForwardUrl() );

    trip = new MockRoundtrip( context, PageTestAction.class );
    trip.execute();
    // The page bean has no default handler, so a request without an event gets 404.
    assertEquals( 404, trip.getResponse().getStatus() );

    // a validation error with no source page to return to
    trip = new MockRoundtrip( context, "/test/Page.action" );
    // Clearing the parameters also removes the source page parameter that the roundtrip adds.
    trip.getRequest().getParameterMap().clear();
    trip.execute( "validate" );
    assertTrue( trip.getValidationErrors().containsKey( "name" ) );
    assertEquals( "/WEB-INF/jsp/system/no_source_page.jsp", trip.getForwardUrl() );
  }

  @Test
  public void ajaxBeanAnswersJson()
    throws Exception
  {
    MockRoundtrip trip = new MockRoundtrip( context, JsonTestAction.class );
    trip.execute( "data" );
    // Any charset suffix is cut off before comparing.
    assertEquals( "application/json", trip.getResponse().getContentType().replaceAll( ";.*", "" ) );
    assertEquals( "{\"success\":true,\"name\":\"Ann\"}", compact( trip ) );

    trip = new MockRoundtrip( context, JsonTestAction.class );
    trip.execute( "fail" );
    String json = compact( trip );
    assertTrue( json, json.contains( "\"errorType\":\"APPLICATION\"" ) );
    assertTrue( json, json.contains( "\"msg\":\"Failedwith7.\"" ) );
    // The recovery URL holds "/test" twice: once as the mock context path and once from the bean's
    // binding.
    assertTrue( json, json.contains( "\"recoveryUrl\":\"/test/test/Page.action?_eventName=messages\"" ) );

    trip = new MockRoundtrip( context, JsonTestAction.class );
    trip.setParameter( "count", "many" );
    // "many" is not an integer, so validation fails before the handler runs.
    trip.execute( "check" );
    json = compact( trip );
    assertTrue( json, json.contains( "\"errorType\":\"VALIDATION\"" ) );
    assertTrue( json, json.contains( "\"fieldName\":\"count\",\"fieldValue\":\"many\"" ) );

    trip = new MockRoundtrip( context, JsonTestAction.class );
    // With no event, the Ajax bean answers with a JSON error, not the 404 the page bean gives.
    trip.execute();
    json = compact( trip );
    assertTrue( json, json.contains( "\"errorType\":\"UNRECOGNIZED_EVENT\"" ) );
    assertTrue( json, json.contains( "\"source\":\"" + JsonTestAction.class.getName() + "\"" ) );

    // HTTP Basic credentials whose password holds a colon go to the container's login whole
    org.springframework.mock.web.MockHttpServletRequest request = new org.springframework.mock.web.MockHttpServletRequest()
    {
      // login is overridden to record its arguments as the remote user, which shows how the header
      // was split.
      @Override
      public void login( String username, String password )
      {
        setRemoteUser( username + "/" + password );
      }
    };
    request.addHeader( "Authorization", "Basic " + Base64.getEncoder().encodeToString( "ann:p:w".getBytes() ) );
    ActionBeanContext beanContext = new ActionBeanContext();
    beanContext.setRequest( request );
    JsonTestAction bean = new JsonTestAction();
    bean.setContext( beanContext );
    // Split at the first colon only, giving user ann and password p:w.
    assertEquals( "ann/p:w", bean.getCurrentPrincipalName() );
  }

  @Test
  public void emptyStore()
    throws Exception
  {
    MockRoundtrip trip = new MockRoundtrip( context, EmptyStoreAction.class );
    trip.execute();
    // With no parameters, the default property names success, total and data are used.
    assertEquals( "{\"success\":true,\"total\":0,\"data\":[]}", compact( trip ) );

    trip = new MockRoundtrip( context, EmptyStoreAction.class );
    trip.setParameter( "rootProperty", "rows" );
    trip.setParameter( "totalProperty", "count" );
    trip.setParameter( "successProperty", "ok" );
    trip.execute();
    // Each property name can be renamed through its own parameter.
    assertEquals( "{\"ok\":true,\"count\":0,\"rows\":[]}", compact( trip ) );
  }

  @Test
  public void svgExportAsPngAndJpeg()
    throws Exception
  {
    String svg = "<svg xmlns='http://www.w3.org/2000/svg' width='20' height='10'><rect width='20' height='10' fill='red'/></svg>";
    // The leading bytes that each output must start with, matched to types by index.
    byte[][] magic = { { (byte) 0x89, 'P', 'N', 'G' }, { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF } };
    String[] types = { "image/png", "image/jpeg" };
    for ( int i = 0; i < types.length; i++ )
    {
      MockRoundtrip trip = new MockRoundtrip( context, SvgTestAction.class );
      trip.setParameter( "svg", svg );
      trip.setParameter( "mimeType", types[i] );
      trip.setParameter( "width", "40" );
      trip.setParameter( "height", "20" );
      // Prepare renders the image and answers with a handle; a second request then downloads by
      // that handle.
      trip.execute( "prepare" );
      // Pulls the handle value out of the compacted JSON answer.
      String handle = compact( trip ).replaceAll( ".*\"handle\":\"([^\"]+)\".*", "$1" );

      trip = new MockRoundtrip( context, SvgTestAction.class );
      trip.setParameter( "handle", handle );
      trip.setParameter( "mimeType", types[i] );
      trip.execute( "download" );
      byte[] bytes = trip.getOutputBytes();
      for ( int j = 0; j < magic[i].length; j++ )
      {
        assertEquals( types[i], magic[i][j], bytes[j] );
      }
      // The temporary file is deleted once it has been downloaded.
      assertFalse( new File( tmp.getRoot(), "img-" + handle ).exists() );
    }

    MockRoundtrip trip = new MockRoundtrip( context, SvgTestAction.class );
    // A handle that contains a path is rejected.
    trip.setParameter( "handle", "../secret.png" );
    trip.setParameter( "mimeType", "image/png" );
    Exception e = assertThrows( Exception.class, () -> trip.execute( "download" ) );
    // The handler's exception arrives wrapped, so the cause chain is walked down to the
    // ActionException, or to the innermost cause if there is none.
    while ( e.getCause() != null && !( e instanceof ActionException ) )
    {
      e = (Exception) e.getCause();
    }
    assertTrue( e.getMessage(), e.getMessage().startsWith( "Invalid image handle" ) );
  }

  @Test
  public void gridDataFilteredSortedAndPaged()
    throws Exception
  {
    MockRoundtrip trip = new MockRoundtrip( context, GridTestAction.class );
    trip.setParameter( "filter", "[{\"property\":\"group\",\"value\":\"a\"}]" );
    trip.setParameter( "sort", "[{\"property\":\"name\",\"direction\":\"DESC\"}]" );
    trip.setParameter( "start", "1" );
    trip.setParameter( "limit", "2" );
    trip.execute();
    String json = compact( trip );
    assertTrue( json, json.matches( "\\[\\{\"name\":\"Cyril\".*\\},\\{\"name\":\"Bob\".*\\}\\]" ) );

    trip = new MockRoundtrip( context, GridTestAction.class );
    // With no direction the sort is ascending, so the rank order 0 to 4 is the array order, and
    // start 4 leaves only Cyril even though the limit is 10.
    trip.setParameter( "sort", "[{\"property\":\"rank\"}]" );
    trip.setParameter( "start", "4" );
    trip.setParameter( "limit", "10" );
    trip.execute();
    assertTrue( compact( trip ), compact( trip ).matches( "\\[\\{\"name\":\"Cyril\",\"group\":\"a\",\"rank\":4\\}\\]" ) );

    trip = new MockRoundtrip( context, GridTestAction.class );
    // Truncated JSON fails conversion and comes back as a JSON validation error on the filter
    // field.
    trip.setParameter( "filter", "[{\"property\":" );
    trip.execute();
    json = compact( trip );
    assertTrue( json, json.contains( "\"errorType\":\"VALIDATION\"" ) );
    assertTrue( json, json.contains( "\"fieldName\":\"filter\"" ) );
  }

  @Test
  public void navigation()
    throws Exception
  {
    MockRoundtrip trip = new MockRoundtrip( context, PageTestAction.class );
    trip.execute( "toBean" );
    // A forward stays inside the application, so the URL has no context path; the event travels as
    // an empty parameter named after it.
    assertEquals( "/test/Json.action?data=", trip.getForwardUrl() );

    trip = new MockRoundtrip( context, PageTestAction.class );
    trip.execute( "toDescriptor" );
    // A redirect puts the /test context path in front of the binding.
    assertEquals( "/test/test/Json.action?data=", trip.getRedirectUrl() );

    trip = new MockRoundtrip( context, PageTestAction.class );
    trip.execute( "safe" );
    String html = trip.getOutputString();
    // The safe redirect answers with an HTML page holding the target URL, with "&" written as
    // "&amp;".
    assertTrue( html, html.contains( "url=https://localhost/test/test/Json.action?_eventName=data&amp;a=1\"" ) );

    trip = new MockRoundtrip( context, PageTestAction.class );
    trip.execute( "breakout" );
    html = trip.getOutputString();
    assertTrue( html, html.contains( "window.top" ) );
    assertTrue( html, html.contains( "href=\"http://localhost:8080/test/test/Json.action\"" ) );

    trip = new MockRoundtrip( context, PageTestAction.class );
    trip.execute( "current" );
    html = trip.getOutputString();
    // the mock request is a secure one on port 8080
    assertTrue( html, html.contains( "href=\"https://localhost:8080/test/Redirect.action?timeout=5&amp;target="
                                     + "https%3A%2F%2Flocalhost%3A8080%2Ftest%2Ftest%2FJson.action%3F_eventName%3Ddata\"" ) );

    trip = new MockRoundtrip( context, RedirectAction.class );
    trip.setParameter( "target", "http://localhost/next" );
    trip.setParameter( "timeout", "5" );
    trip.execute();
    // The redirect action forwards to its JSP, and because a timeout is set it adds the
    // instructionsWithTimeout message.
    assertEquals( "/WEB-INF/jsp/system/redirect.jsp", trip.getForwardUrl() );
    LocalizableMessage info = (LocalizableMessage) ( (List<?>) trip.getRequest().getAttribute( MessageConst.REQATTR_INFO_MESSAGES ) ).get( 0 );
    assertEquals( RedirectAction.class.getName() + ".instructionsWithTimeout", info.getMessageKey() );
  }
}
