/*
 * Covers the web utility layer using Spring's servlet mocks: typed required request parameters,
 * cookie setting and invalidation, URL building and normalization, client address lookup, session
 * replacement, the thread-bound request holder and the debug request dump. Invalidated cookie
 * names are kept in per-session system data. They stay there until
 * properCleanupOfInvalidatedCookies expires them again on a later response and empties the list.
 */
package com.selnotec.common.web;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

import static org.junit.Assert.*;

public class WebUtilsTest
{
  @Test
  public void requestParameters()
  {
    MockHttpServletRequest req = new MockHttpServletRequest();
    req.addParameter( "id", "42" );
    req.addParameter( "name", "x" );
    req.addParameter( "tag", "a", "b" );

    // The same text parses both as an Integer and as a Long.
    assertEquals( Integer.valueOf( 42 ), WebUtils.getRequiredIntRequestParam( "id", req ) );
    assertEquals( Long.valueOf( 42 ), WebUtils.getRequiredLongRequestParam( "id", req ) );
    assertEquals( "x", WebUtils.getRequiredRequestParam( "name", req ) );
    assertArrayEquals( new String[] { "a", "b" }, WebUtils.getRequiredRequestParams( "tag", req ) );
    assertNull( WebUtils.getRequestParam( "missing", req ) );
    assertThrows( WebException.class, () -> WebUtils.getRequiredRequestParam( "missing", req ) );
    // A value that is not a number fails with WebException, just like a missing value, instead of
    // NumberFormatException.
    assertThrows( WebException.class, () -> WebUtils.getRequiredIntRequestParam( "name", req ) );
    assertThrows( WebException.class, () -> WebUtils.getRequiredRequestAttribute( "missing", req ) );
  }

  @Test
  public void cookiesAreSetReadAndInvalidated()
  {
    MockHttpServletRequest req = new MockHttpServletRequest();
    req.setCookies( new Cookie( "old", "1" ) );
    MockHttpServletResponse res = new MockHttpServletResponse();

    assertEquals( "1", WebUtils.getCookieValue( "old", req ) );
    // Returns the previous value, which is null because the request carried no theme cookie.
    assertNull( WebUtils.setCookieValue( "theme", "dark", 3600, req, res ) );
    assertEquals( "dark", res.getCookie( "theme" ).getValue() );
    // The cookie is set for the root path, so every path in the application sees it.
    assertEquals( "/", res.getCookie( "theme" ).getPath() );

    assertEquals( "1", WebUtils.invalidateCookie( "old", req, res ) );
    // Invalidation returns the old value and sends the cookie back with a max age of 0, which
    // tells the browser to delete it.
    assertEquals( 0, res.getCookie( "old" ).getMaxAge() );
    assertTrue( SessionSystemData.getData( req ).getCookiesToCleanup().contains( "old" ) );

    MockHttpServletResponse next = new MockHttpServletResponse();
    // Called with a later response, this repeats the deletion and then empties the cleanup list.
    WebUtils.properCleanupOfInvalidatedCookies( req, next );
    assertEquals( 0, next.getCookie( "old" ).getMaxAge() );
    assertTrue( SessionSystemData.getData( req ).getCookiesToCleanup().isEmpty() );
  }

  @Test
  public void urlsAddressesAndSessions()
  {
    // Scheme and host are lower-cased, and http's default port 80 is left out; the query follows a
    // question mark.
    assertEquals( "http://example.test/a?b=1", WebUtils.createAbsoluteUrl( "HTTP", "Example.TEST", 80, "/a", "b=1" ) );
    // A port that is not the default is kept, and a null query adds no question mark.
    assertEquals( "https://example.test:8443/a", WebUtils.createAbsoluteUrl( "https", "example.test", 8443, "/a", null ) );
    // Normalization drops https's default port 443 and the trailing slash.
    assertEquals( "https://example.test", WebUtils.normalizeUrl( "HTTPS://EXAMPLE.test:443/" ).toString() );
    assertThrows( IllegalArgumentException.class, () -> WebUtils.normalizeUrl( "no url" ) );

    MockHttpServletRequest req = new MockHttpServletRequest();
    req.setRemoteAddr( "127.0.0.2" );
    assertEquals( "127.0.0.2", WebUtils.getUserAddr( req ) );
    req.addHeader( "X-Forwarded-For", "10.1.1.1, 127.0.0.2" );
    // When X-Forwarded-For is present, its whole value, the full list, is returned instead of the
    // remote address.
    assertEquals( "10.1.1.1, 127.0.0.2", WebUtils.getUserAddr( req ) );

    HttpSession old = req.getSession();
    old.setAttribute( "user", "ann" );
    SessionSystemData data = SessionSystemData.getData( req );
    // The system data is created once per session and then reused.
    assertSame( data, SessionSystemData.getData( req ) );
    // The new session gets a new id but carries over the old session's attributes.
    HttpSession fresh = WebUtils.replaceSession( req, true );
    assertNotEquals( old.getId(), fresh.getId() );
    assertEquals( "ann", fresh.getAttribute( "user" ) );
  }

  @Test
  public void threadBoundRequestAndRequestDump()
  {
    MockServletContext ctx = new MockServletContext();
    MockHttpServletRequest req = new MockHttpServletRequest( ctx, "POST", "/login" );
    req.addParameter( "user", "ann" );
    req.addParameter( "password", "secret" );
    req.addParameter( "j_password", "secret" );
    req.addHeader( "Cookie", "JSESSIONID=secret" );
    MockHttpServletResponse res = new MockHttpServletResponse();

    assertFalse( RequestResponseThreadLocal.isSet() );
    RequestResponseThreadLocal.set( req, res, ctx );
    try
    {
      assertSame( req, RequestResponseThreadLocal.getRequest() );
      assertSame( res, RequestResponseThreadLocal.getResponse() );
      assertSame( ctx, RequestResponseThreadLocal.getContext() );
    }
    finally
    {
      // Removed in finally so that a failed assertion cannot leave the request bound to this
      // thread.
      RequestResponseThreadLocal.remove();
    }
    assertFalse( RequestResponseThreadLocal.isSet() );
    // Reading the request when none is bound throws IllegalArgumentException instead of returning
    // null.
    assertThrows( IllegalArgumentException.class, RequestResponseThreadLocal::getRequest );

    String dump = WebDebug.dumpRequest( req );
    assertTrue( dump, dump.contains( "user = ann" ) );
    // The password parameters and the session cookie all hold "secret", so the absence of that
    // word shows that each one is masked or left out of the dump.
    assertFalse( dump, dump.contains( "secret" ) );
    assertTrue( dump, dump.contains( "/login" ) );
  }
}
