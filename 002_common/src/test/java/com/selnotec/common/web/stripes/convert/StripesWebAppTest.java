/*
 * Runs a Stripes application on a mock servlet context with a Spring web context, set up once for
 * the whole class, and drives it with MockRoundtrip requests against the test beans. Each test
 * checks one concern: typed binding and formatting, error handling by bean kind, locale, encoding
 * and messages from Spring, flash messages across a redirect, and the MDC set around an event.
 * Round trips that share a MockHttpSession carry flash state from one request to the next through
 * the __fsk parameter.
 */
package com.selnotec.common.web.stripes.convert;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import com.selnotec.common.CommonConst;
import com.selnotec.common.TestEnums;
import com.selnotec.common.i18n.CurrencyCode;
import com.selnotec.common.web.stripes.StripesUtils;
import com.selnotec.common.web.stripes.action.system.RedirectAction;
import com.selnotec.common.web.stripes.type.RequestParamEncryptor;
import net.sourceforge.stripes.controller.DispatcherServlet;
import net.sourceforge.stripes.controller.StripesFilter;
import net.sourceforge.stripes.mock.MockHttpSession;
import net.sourceforge.stripes.mock.MockRoundtrip;
import net.sourceforge.stripes.mock.MockServletContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.MDC;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.support.XmlWebApplicationContext;

import static org.junit.Assert.*;

/**
 * Converters, formatters, exception handling, Spring i18n, messages and MDC in a Stripes application with a Spring
 * web application context.
 */
public class StripesWebAppTest
{
  private static MockServletContext context;

  private static ContextLoader contextLoader;

  @BeforeClass
  public static void startApplication()
  {
    context = new MockServletContext( "shop" );
    // The Spring context is started on the servlet context before the Stripes filter is added; the
    // locale picker and bundle factory parameters below name its beans selector and messageSource.
    XmlWebApplicationContext spring = new XmlWebApplicationContext();
    spring.setConfigLocation( "classpath:com/selnotec/common/web/stripes/app-context.xml" );
    contextLoader = new ContextLoader( spring );
    contextLoader.initWebApplicationContext( context );

    Map<String, String> params = new HashMap<>();
    // The system package is listed so that RedirectAction is resolved, for the upload redirect and
    // for the last MDC test.
    params.put( "ActionResolver.Packages", "com.selnotec.common.web.stripes.convert,com.selnotec.common.web.stripes.action.system" );
    params.put( "TypeConverterFactory.Class", CommonTypeConverterFactory.class.getName() );
    params.put( "FormatterFactory.Class", CommonFormatterFactory.class.getName() );
    params.put( "ExceptionHandler.Class", "com.selnotec.common.web.stripes.exception.CommonExceptionHandler" );
    params.put( "CommonExceptionHandler.ErrorPageActionBeanNotFound", "/WEB-INF/jsp/error/not_found.jsp" );
    params.put( "CommonExceptionHandler.ErrorPageGeneric", "/WEB-INF/jsp/error/error.jsp" );
    // The upload test expects this URL, encoded, as the target of the redirect.
    params.put( "CommonExceptionHandler.FallbackRecoveryPageFileUploadLimitExceeded", "http://localhost/shop/home" );
    params.put( "CommonExceptionHandler.JsonSerializer", "com.selnotec.common.json.JacksonJsonSerializer" );
    params.put( "LocalePicker.Class", "com.selnotec.common.web.stripes.i18n.SpringLocalePicker" );
    params.put( "SpringLocalePicker.LocaleSelectorBeanName", "selector" );
    params.put( "SpringLocalePicker.EncodingSelectorBeanName", "selector" );
    params.put( "LocalizationBundleFactory.Class", "com.selnotec.common.web.stripes.i18n.SpringLocalizationBundleFactory" );
    params.put( "SpringLocalizationBundleFactory.MessageSourceBeanName", "messageSource" );
    params.put( "Interceptor.Classes", TestMDCInterceptor.class.getName() );
    // The thread-local filter is added ahead of StripesFilter, and the dispatcher servlet ends the
    // chain.
    context.addFilter( ThreadLocalTestFilter.class, "ThreadLocal", null );
    context.addFilter( StripesFilter.class, "StripesFilter", params );
    context.setServlet( DispatcherServlet.class, "StripesDispatcher", null );
  }

  @AfterClass
  public static void stopApplication()
  {
    contextLoader.closeWebApplicationContext( context );
  }

  @Test
  public void typedParametersAreBoundAndFormattedBack()
    throws Exception
  {
    RequestParamEncryptor encryptor = new RequestParamEncryptor( com.selnotec.common.security.crypto.SymmetricCipherAlgorithm.AES_128,
                                                                 "AAAAAAAAAAAAAAAAAAAAAA==" );
    MockRoundtrip trip = new MockRoundtrip( context, AppTestAction.class );
    trip.setParameter( "level", "9" );
    trip.setParameter( "size", "30" );
    trip.setParameter( "currency", "EUR" );
    trip.setParameter( "home", "HTTP://Example.test:80/" );
    trip.setParameter( "language", "cs_CZ" );
    trip.setParameter( "mbean", "shop:type=Cache" );
    trip.setParameter( "secret", encryptor.encrypt( "id=42" ) );
    trip.execute( "bind" );

    AppTestAction bean = trip.getActionBean( AppTestAction.class );
    assertTrue( trip.getValidationErrors().isEmpty() );
    assertEquals( TestEnums.Level.HIGH, bean.getLevel() );
    assertEquals( TestEnums.Size.LARGE, bean.getSize() );
    assertEquals( CurrencyCode.EUR, bean.getCurrency() );
    assertEquals( new URL( "http://example.test" ), bean.getHome() );
    assertEquals( new Locale( "cs", "CZ" ), bean.getLanguage() );
    assertEquals( "Cache", bean.getMbean().getKeyProperty( "type" ) );
    assertEquals( "id=42", bean.getSecret().getValue() );
    // The formatters write the values back, with the URL and the object name URL-encoded and the
    // level as 9 again; the expected secret is a second encryption of id=42, so this holds only if
    // one plaintext encrypts to the same text each time.
    assertEquals( "/app/App.action?bind=&level=9&size=30&currency=EUR&home=http%3A%2F%2Fexample.test&language=cs_CZ"
                  + "&mbean=shop%3Atype%3DCache&secret=" + encryptor.encrypt( "id=42" ), bean.seen );

    trip = new MockRoundtrip( context, AppTestAction.class );
    // Seven values the converters are expected to reject; the assertion expects seven errors, and
    // the AJAX bean answers with a JSON validation error.
    String[][] bad = { { "level", "5" }, { "size", "x" }, { "currency", "XXX" }, { "home", "ftp://example.test" },
                       { "language", "xx_YY" }, { "mbean", "no name" }, { "secret", "00ff" } };
    for ( String[] param : bad )
    {
      trip.setParameter( param[0], param[1] );
    }
    trip.execute( "bind" );
    assertEquals( 7, trip.getValidationErrors().size() );
    // The spacing in the searched text matches the serializer's pretty-printed output.
    assertTrue( trip.getOutputString().contains( "\"errorType\" : \"VALIDATION\"" ) );
  }

  @Test
  public void exceptionsGiveJsonErrorPagesOrARedirect()
    throws Exception
  {
    MockRoundtrip trip = new MockRoundtrip( context, AppTestAction.class );
    trip.execute( "boom" );
    // Whitespace is removed so the check does not depend on how the JSON is laid out.
    String json = trip.getOutputString().replaceAll( "\\s", "" );
    assertTrue( json, json.contains( "\"errorType\":\"EXCEPTION\"" ) );
    assertTrue( json, json.contains( "boom" ) );

    // The same exception on the page bean forwards to the generic error page instead of giving a
    // JSON answer.
    trip = new MockRoundtrip( context, PageErrorTestAction.class );
    trip.execute( "boom" );
    assertEquals( "/WEB-INF/jsp/error/error.jsp", trip.getForwardUrl() );

    // A URL with no bean behind it goes to the not-found page.
    trip = new MockRoundtrip( context, "/app/Nothing.action" );
    trip.execute();
    assertEquals( "/WEB-INF/jsp/error/not_found.jsp", trip.getForwardUrl() );

    MockHttpSession session = new MockHttpSession( context );
    // The session is kept so the flash key in the redirect can be used by the next request.
    trip = new MockRoundtrip( context, PageErrorTestAction.class, session );
    trip.execute( "upload" );
    String redirect = trip.getRedirectUrl();
    // The redirect goes to RedirectAction with the configured fallback page as target, a timeout
    // of 10 and a flash key that may be negative.
    assertTrue( redirect, redirect.matches( "/shop/Redirect\\.action\\?target=http%3A%2F%2Flocalhost%2Fshop%2Fhome&timeout=10&__fsk=-?\\d+" ) );

    // the auto-redirect page gets the messages through the flash scope
    trip = new MockRoundtrip( context, RedirectAction.class, session );
    trip.setParameter( "target", "http://localhost/shop/home" );
    trip.setParameter( "timeout", "10" );
    // The greedy pattern drops everything up to the last __fsk=, leaving only the key.
    trip.setParameter( "__fsk", redirect.replaceAll( ".*__fsk=", "" ) );
    trip.execute();
    assertEquals( "/WEB-INF/jsp/system/redirect.jsp", trip.getForwardUrl() );
    assertEquals( 2, ( (java.util.List<?>) trip.getRequest().getAttribute( "_error_messages" ) ).size() );
  }

  @Test
  public void localeEncodingAndMessagesFromSpring()
    throws Exception
  {
    MockRoundtrip trip = new MockRoundtrip( context, AppTestAction.class );
    // Without lang, TestSelector picks German, so the greeting comes from the German messages and
    // the encoding is ISO-8859-1; a key missing from the bundle yields the bean's class name plus
    // the key.
    trip.execute( "messageBundle" );
    String seen = trip.getActionBean( AppTestAction.class ).seen;
    assertTrue( seen, seen.startsWith( "true|Hallo Ann|de|ISO-8859-1|" + AppTestAction.class.getName() + ".missing|" ) );
    // one message a line, across fields too, in the map's order
    assertEquals( new HashSet<>( Arrays.asList( "Check the form.", "Name is missing." ) ),
                  new HashSet<>( Arrays.asList( seen.substring( seen.lastIndexOf( '|' ) + 1 ).split( CommonConst.NL ) ) ) );

    trip = new MockRoundtrip( context, AppTestAction.class );
    // With lang=en the locale is English and the encoding is UTF-8.
    trip.setParameter( "lang", "en" );
    trip.execute( "messageBundle" );
    seen = trip.getActionBean( AppTestAction.class ).seen;
    assertTrue( seen, seen.startsWith( "true|Hello Ann|en|UTF-8|" + AppTestAction.class.getName() + ".missing|" ) );
  }

  @Test
  public void flashMessagesAreRenderedByTheTagAfterARedirect()
    throws Exception
  {
    MockHttpSession session = new MockHttpSession( context );
    MockRoundtrip trip = new MockRoundtrip( context, AppTestAction.class, session );
    trip.setParameter( "lang", "en" );
    trip.execute( "notify" );
    String redirect = trip.getRedirectUrl();
    assertTrue( redirect, redirect.contains( "__fsk=" ) );

    trip = new MockRoundtrip( context, AppTestAction.class, session );
    trip.setParameter( "lang", "en" );
    // Sending the flash key back with the same session restores the messages added by notify, so
    // the tags can render them.
    trip.setParameter( "__fsk", redirect.replaceAll( ".*__fsk=", "" ) );
    trip.execute( "render" );
    String html = trip.getActionBean( AppTestAction.class ).seen;
    assertTrue( html, html.contains( "Done 3 times." ) );
    assertTrue( html, html.contains( "Plain <b>text</b>" ) );
    assertTrue( html, html.contains( "1,234.50" ) );
  }

  @Test
  public void mdcHoldsTheRequestDuringTheEventOnly()
    throws Exception
  {
    MockRoundtrip trip = new MockRoundtrip( context, AppTestAction.class );
    trip.execute( "bind" );
    Map<String, String> mdc = trip.getActionBean( AppTestAction.class ).mdc;
    assertEquals( trip.getRequest().getSession().getId(), mdc.get( "request.sessionId" ) );
    assertEquals( "/app/App.action", mdc.get( "request.servletPath" ) );
    assertEquals( "127.0.0.1", mdc.get( "client" ) );
    // After the request, the key is gone from this thread's MDC.
    assertNull( MDC.get( "request.sessionId" ) );

    // Checks that the action resolver maps the redirect URL to RedirectAction.
    assertEquals( RedirectAction.class, StripesUtils.getActionBeanType( "/Redirect.action" ) );
  }
}
