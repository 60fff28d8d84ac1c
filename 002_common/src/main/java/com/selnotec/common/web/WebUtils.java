package com.selnotec.common.web;

import com.selnotec.common.CommonConst;
import com.selnotec.common.ex.ShouldNeverHappenException;
import com.selnotec.common.text.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.locks.Lock;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Miscellaneous {@code HttpServletRequest} utility methods.
 */
public final class WebUtils
{
    // -------------------------------------------------------------------------
    // Class data.
    // -------------------------------------------------------------------------

    private static final Logger log = LoggerFactory.getLogger( WebUtils.class );

    /**
     * Only its first occurrence is used, by getShortVirtualHost.
     */
    private static final String HOST_NAME_COMPONENT_SEPARATOR = ".";

    /**
     * getIfNoneMatchRequestHeader strips this from If-None-Match values.
     */
    private static final String IF_NONE_MATCH_REQUEST_HEADER_SUFFIX_GZIP = "-gzip";

    // -------------------------------------------------------------------------
    // Constructors.
    // -------------------------------------------------------------------------

    private WebUtils()
    {
    }

    // -------------------------------------------------------------------------
    // Public class methods.
    // -------------------------------------------------------------------------

    /**
     * Suppresses client caching.
     *
     * @param res servlet response.
     */
    public static void addNoCacheHeaders( HttpServletResponse res )
    {
        // A date in the past marks the response as already expired.
        res.addHeader( "Expires", "Thu, 01 Jan 1970 00:00:00 GMT" );

        res.addHeader( "Pragma", "no-cache" );

        res.addHeader( "Cache-Control", "no-store, no-cache, must-revalidate" );
        // addHeader keeps both Cache-Control values as separate header lines, along with any set
        // earlier.
        res.addHeader( "Cache-Control", "post-check=0, pre-check=0" );
    }

    /**
     * Builds up a path from the specified path components and returns it.
     *
     * @param pathComponents one or more path components.
     * @return the built up path.
     */
    public static String composePath( String... pathComponents )
    {
        StringBuilder path = new StringBuilder();

        // For example, ("a", null, "/b", "c") gives "/a/b/c". Null components are skipped, and
        // trailing slashes are not trimmed, so ("a/", "b") gives "/a//b". No components give "".
        for ( String pathComponent : pathComponents )
        {
            if ( pathComponent != null )
            {
                if ( !pathComponent.startsWith( "/" ) )
                {
                    path.append( '/' );
                }

                path.append( pathComponent );
            }
        }

        return path.toString();
    }

    /**
     * Returns a debugging string for the specified cookie.
     *
     * @param cookie a cookie.
     * @return a debugging string for the specified cookie.
     */
    public static String cookieToString( Cookie cookie )
    {
        // The cookie must not be null, and the output includes its value.
        StringBuilder sb = new StringBuilder( cookie.getClass().getName() );

        sb.append( '[' )
          .append( "name=" ).append( cookie.getName() )
          .append( ", value=" ).append( cookie.getValue() )
          .append( ", domain=" ).append( cookie.getDomain() )
          .append( ", path=" ).append( cookie.getPath() )
          .append( ", maxAge=" ).append( cookie.getMaxAge() )
          .append( ", secure=" ).append( cookie.getSecure() )
          .append( ", version=" ).append( cookie.getVersion() )
          .append( ", comment=" ).append( cookie.getComment() )
          .append( ']' );

        return sb.toString();
    }

    /**
     * Creates an absolute URL with specified {@code scheme}, {@code host}, {@code port},
     * {@code path} and optional {@code queryString}. The resulting URL is normalized
     * before being returned.
     *
     * @param scheme      URL scheme.
     * @param host        URL host.
     * @param port        port number.
     * @param path        path.
     * @param queryString query string (may be {@code null}).
     * @return an absolute URL with specified {@code scheme}, {@code host}, {@code port},
     *         {@code path} and optional {@code queryString}.
     * @throws IllegalArgumentException if an invalid URL is supplied.
     */
    public static String createAbsoluteUrl( String scheme, String host, int port, String path, String queryString )
    {
        // Locale.US keeps lowercasing stable under locales with special case rules, such as the
        // Turkish dotted and dotless i.
        String sc = scheme.toLowerCase( Locale.US );

        StringBuilder url = new StringBuilder( sc );

        url.append( ":" );
        url.append( "//" );
        url.append( host );

        // the port is omitted only if it is the default port of the scheme
        if ( !( "http".equals( sc ) && port == WebConst.URL_STANDARD_PORT_HTTP )
                && !( "https".equals( sc ) && port == WebConst.URL_STANDARD_PORT_HTTPS ) )
        {
            url.append( ":" ).append( port );
        }

        // The path is appended unchanged, so it must start with "/" (or be empty) to stay out of
        // the host and port.
        url.append( path );

        if ( queryString != null )
        {
            // The query string is appended as given, with no encoding.
            url.append( '?' );
            url.append( queryString );
        }

        return normalizeUrl( url.toString() ).toString();
    }

    /**
     * Returns the absolute request URL from a {@code HttpServletRequest} object.
     *
     * @param req HTTP servlet request.
     * @return the absolute request URL from a {@code HttpServletRequest} object.
     */
    public static String getAbsoluteRequestUrl( HttpServletRequest req )
    {
        String scheme = req.getScheme();
        String serverName = req.getServerName();
        int serverPort = req.getServerPort();

        StringBuilder url = new StringBuilder();

        url.append( scheme )
           .append( "://" )
           .append( serverName );

        // The port is appended only when it differs from the default of http (80) or https (443).
        // The scheme is used as the container returns it, and the result is not normalized.
        if ( ( "http".equals( scheme ) && serverPort != WebConst.URL_STANDARD_PORT_HTTP )
                || ( "https".equals( scheme ) && serverPort != WebConst.URL_STANDARD_PORT_HTTPS ) )
        {
            url.append( ':' ).append( serverPort );
        }

        url.append( getRelativeRequestUrl( req ) );

        return url.toString();
    }

    /**
     * Obtains application scope attribute.
     *
     * @param name           attribute name.
     * @param servletContext servlet context.
     * @param <T>            attribute type.
     * @return application scope attribute.
     */
    public static <T> T getContextAttribute( final String name, final ServletContext servletContext )
    {
        // The cast is unchecked, and an absent attribute yields null.
        return (T) servletContext.getAttribute( name );
    }

    /**
     * Looks up a cookie by name and returns its value.
     *
     * @param name cookie name.
     * @param req  HTTP servlet request.
     * @return cookie value or {@code null} (the cookie is not set).
     */
    public static String getCookieValue( String name, HttpServletRequest req )
    {
        Cookie[] cookies = req.getCookies();

        if ( cookies != null )
        {
            // When several cookies share the name, the first match wins.
            for ( Cookie c : cookies )
            {
                if ( name.equals( c.getName() ) )
                {
                    // we found our man!

                    return c.getValue();
                }
            }
        }

        return null;
    }

    /**
     * Returns the first path component of the supplied {@code request}'s servlet path.
     *
     * @param request HTTP servlet request.
     * @return the first path component of the supplied {@code request}'s servlet path.
     */
    public static String getFirstServletPathComponent( HttpServletRequest request )
    {
        return getFirstServletPathComponent( request.getServletPath() );
    }

    /**
     * Returns the first path component of the supplied {@code servletPath}.
     *
     * @param servletPath HTTP servlet path.
     * @return the first path component of the supplied {@code servletPath}.
     */
    public static String getFirstServletPathComponent( String servletPath )
    {
        // Paths "" and "/" have no component. "/admin/users" gives "admin". "/admin" has no second
        // slash, so indexOf returns -1 and the result is null. "//x" gives an empty string.
        if ( servletPath.length() > 1 )
        {
            int firstSlashIndex = servletPath.indexOf( '/' );
            int secondSlashIndex = servletPath.indexOf( '/', firstSlashIndex + 1 );

            if ( firstSlashIndex < secondSlashIndex )
            {
                return servletPath.substring( firstSlashIndex + 1, secondSlashIndex );
            }
        }

        return null;
    }

    /**
     * Returns the {@code If-None-Match} request header value. Removes the {@code -gzip}
     * suffix, if present.
     *
     * @param request HTTP servlet request.
     * @return the {@code If-None-Match} request header value. Removes the {@code -gzip}
     *         suffix, if present.
     */
    public static String getIfNoneMatchRequestHeader( HttpServletRequest request )
    {
        String ifNoneMatch = request.getHeader( "If-None-Match" );

        if ( ifNoneMatch == null )
        {
            return null;
        }

        // For example, abc123-gzip becomes abc123. Other values pass through unchanged, so the
        // result can be compared with the plain entity tag.
        return ifNoneMatch.endsWith( IF_NONE_MATCH_REQUEST_HEADER_SUFFIX_GZIP )
               ? ifNoneMatch.substring( 0, ifNoneMatch.length() - IF_NONE_MATCH_REQUEST_HEADER_SUFFIX_GZIP.length() )
               : ifNoneMatch;
    }

    /**
     * Returns proxy info extracted from the request headers.
     *
     * @param req HTTP servlet request.
     * @return proxy info extracted from the request headers or {@code null}
     *         if no such info is available.
     */
    public static String getProxyInfo( HttpServletRequest req )
    {
        // Each header line is listed on its own line, so repeated headers all appear.
        StringBuilder info = new StringBuilder();

        // The servlet API matches header names case-insensitively, so lowercase names match any
        // spelling.
        Enumeration<String> xForwardedFor = req.getHeaders( "x-forwarded-for" );
        while ( xForwardedFor.hasMoreElements() )
        {
            info.append( "X-Forwarded-For: " )
                .append( xForwardedFor.nextElement() )
                .append( CommonConst.NL );
        }

        Enumeration<String> via = req.getHeaders( "via" );
        while ( via.hasMoreElements() )
        {
            info.append( "Via: " )
                .append( via.nextElement() )
                .append( CommonConst.NL );
        }

        Enumeration<String> clientIp = req.getHeaders( "client-ip" );
        while ( clientIp.hasMoreElements() )
        {
            info.append( "Client-IP: " )
                .append( clientIp.nextElement() )
                .append( CommonConst.NL );
        }

        // Null rather than an empty string when none of the three headers is present.
        return info.length() > 0 ? info.toString() : null;
    }

    /**
     * Tries to extract the host name from the request referrer URL and returns it.
     *
     * @param req HTTP servlet request.
     * @return the host name from request referrer URL or {@code null}
     *         if no such info is available in the request.
     */
    public static String getReferrerHost( HttpServletRequest req )
    {
        String referrerUrl = getReferrerUrl( req );

        if ( referrerUrl != null )
        {
            if ( referrerUrl.startsWith( "/" ) )
            {
                // the referrer contains only the URI

                return getVirtualHost( req );
            }
            else
            {
                try
                {
                    // URI.create throws IllegalArgumentException on bad syntax. A parsable
                    // referrer without an authority, such as "about:blank", yields a null host.
                    URI referrerUri = URI.create( referrerUrl );
                    return referrerUri.getHost();
                }
                catch ( IllegalArgumentException e )
                {
                    log.warn( "Invalid referrer header value: " + referrerUrl, e );
                    return null;
                }
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the request referrer URL.
     *
     * @param req HTTP servlet request.
     * @return the request referrer URL or {@code null} if no such info is available in the request.
     */
    public static String getReferrerUrl( HttpServletRequest req )
    {
        // "referer" is the header name as spelled in HTTP.
        return req.getHeader( "referer" );
    }

    /**
     * Constructs the relative request URL consisting of the context path,
     * servlet path, path info and query string.
     *
     * @param req HTTP servlet request.
     * @return the relative request URL consisting of the context path,
     *         servlet path, path info and query string.
     */
    public static String getRelativeRequestUrl( HttpServletRequest req )
    {
        String contextPath = req.getContextPath();
        String servletPath = req.getServletPath();
        String pathInfo = req.getPathInfo();
        String queryString = req.getQueryString();

        StringBuilder url = new StringBuilder();

        // For example, context "/app", servlet path "/admin", path info "/users" and query "id=7"
        // give "/app/admin/users?id=7". The root context contributes "", and the query string is
        // appended undecoded.
        url.append( contextPath ).append( servletPath );

        if ( pathInfo != null )
        {
            url.append( pathInfo );
        }

        if ( queryString != null )
        {
            url.append( '?' ).append( queryString );
        }

        return url.toString();
    }

    /**
     * Obtains request scope attribute.
     *
     * @param name attribute name.
     * @param req  HTTP servlet request.
     * @param <T>  attribute type.
     * @return request scope attribute.
     */
    public static <T> T getRequestAttribute( final String name, final HttpServletRequest req )
    {
        return (T) req.getAttribute( name );
    }

    /**
     * Returns request parameter from the specified HTTP servlet request.
     *
     * @param paramName parameter name.
     * @param req       HTTP servlet request.
     * @return request parameter from the specified HTTP servlet request
     *         or {@code null} if no such parameter exists.
     */
    public static String getRequestParam( String paramName, HttpServletRequest req )
    {
        String[] values = getRequestParams( paramName, req );

        // An absent parameter and an empty value array both map to null.
        if ( values == null || values.length == 0 )
        {
            return null;
        }
        else
        {
            // Duplicates are not an error: the first value wins and the rest are only logged.
            if ( values.length > 1 )
            {
                log.warn( "Multiple request parameter (" + paramName + ") values detected: " + StringUtils.dump( values )
                        + ". Disregarding all but the first value." );
            }

            return values[ 0 ];
        }
    }

    /**
     * Returns all values of request parameter from the specified HTTP servlet request.
     *
     * @param paramName parameter name.
     * @param req       HTTP servlet request.
     * @return request parameter values from the specified HTTP servlet request
     *         or {@code null} if no such parameter exists.
     */
    public static String[] getRequestParams( String paramName, HttpServletRequest req )
    {
        return req.getParameterValues( paramName );
    }

    /**
     * Obtains required application scope attribute.
     *
     * @param attrName       attribute name.
     * @param servletContext servlet context.
     * @param <T>            attribute type.
     * @return application scope attribute.
     * @throws WebException if the required attribute is missing.
     */
    public static <T> T getRequiredContextAttribute( String attrName, ServletContext servletContext )
    {
        Object obj = servletContext.getAttribute( attrName );

        if ( obj == null )
        {
            throw new WebException( "Missing required context attribute: " + attrName );
        }

        // The cast is unchecked, so a wrong type surfaces as ClassCastException where the caller
        // uses the result.
        return (T) obj;
    }

    /**
     * Returns required integer request parameter value from the specified HTTP servlet request.
     *
     * @param paramName parameter name.
     * @param req       HTTP servlet request.
     * @return required integer request parameter value from the specified HTTP servlet request.
     * @throws WebException if the required request parameter is missing or if it's
     *                      value could not be parsed into an integer.
     */
    public static Integer getRequiredIntRequestParam( String paramName, HttpServletRequest req )
    {
        String value = getRequiredRequestParam( paramName, req );

        try
        {
            // Integer.valueOf accepts an optional sign but no whitespace, so "12 " or a value
            // beyond 2147483647 ends up as WebException.
            return Integer.valueOf( value );
        }
        catch ( NumberFormatException e )
        {
            throw new WebException( "Invalid value of required request parameter: " + paramName, e );
        }
    }

    /**
     * Returns required long request parameter value from the specified HTTP servlet request.
     *
     * @param paramName parameter name.
     * @param req       HTTP servlet request.
     * @return required long request parameter value from the specified HTTP servlet request.
     * @throws WebException if the required request parameter is missing or if it's
     *                      value could not be parsed into a long.
     */
    public static Long getRequiredLongRequestParam( String paramName, HttpServletRequest req )
    {
        String value = getRequiredRequestParam( paramName, req );

        try
        {
            // Long.valueOf accepts an optional sign but no whitespace, so "12 " or a value beyond
            // 9223372036854775807 ends up as WebException.
            return Long.valueOf( value );
        }
        catch ( NumberFormatException e )
        {
            throw new WebException( "Invalid value of required request parameter: " + paramName, e );
        }
    }

    /**
     * Obtains required request scope attribute.
     *
     * @param attrName attribute name.
     * @param req      HTTP servlet request.
     * @param <T>      attribute type.
     * @return request scope attribute.
     * @throws WebException if the required attribute is missing.
     */
    public static <T> T getRequiredRequestAttribute( String attrName, HttpServletRequest req )
    {
        T obj = (T) req.getAttribute( attrName );

        if ( obj == null )
        {
            throw new WebException( "Missing required request attribute: " + attrName );
        }

        return obj;
    }

    /**
     * Returns required request parameter value from the specified HTTP servlet request.
     *
     * @param paramName parameter name.
     * @param req       HTTP servlet request.
     * @return required request parameter value from the specified HTTP servlet request.
     * @throws WebException if the required request parameter is missing.
     */
    public static String getRequiredRequestParam( String paramName, HttpServletRequest req )
    {
        String value = getRequestParam( paramName, req );

        if ( value == null )
        {
            throw new WebException( "Missing required request parameter: " + paramName );
        }

        return value;
    }

    /**
     * Returns required request parameter values from the specified HTTP servlet request.
     *
     * @param paramName parameter name.
     * @param req       HTTP servlet request.
     * @return required request parameter values from the specified HTTP servlet request.
     * @throws WebException if the required request parameter is missing.
     */
    public static String[] getRequiredRequestParams( String paramName, HttpServletRequest req )
    {
        String[] values = getRequestParams( paramName, req );

        if ( values == null )
        {
            throw new WebException( "Missing required request parameters: " + paramName );
        }

        // The array is never null, and all values are returned without the duplicate warning.
        return values;
    }

    /**
     * Obtains required session scope attribute.
     *
     * @param attrName attribute name.
     * @param session  HTTP servlet seesion.
     * @param <T>      attribute type.
     * @return session scope attribute.
     * @throws WebException if the required attribute is missing.
     */
    public static <T> T getRequiredSessionAttribute( String attrName, HttpSession session )
    {
        T obj = (T) session.getAttribute( attrName );

        if ( obj == null )
        {
            throw new WebException( "Missing required session attribute: " + attrName );
        }

        return obj;
    }

    /**
     * Returns the {@code request}'s servlet path without the first path component.
     *
     * @param request HTTP servlet request.
     * @return the {@code request}'s servlet path without the first path component.
     */
    public static String getServletPathWithoutFirstPathComponent( HttpServletRequest request )
    {
        return getServletPathWithoutFirstPathComponent( request.getServletPath() );
    }

    /**
     * Returns the {@code servletPath} without the first path component.
     *
     * @param servletPath HTTP servlet path.
     * @return the {@code servletPath} without the first path component.
     */
    public static String getServletPathWithoutFirstPathComponent( String servletPath )
    {
        // "/admin/users/list" gives "/users/list", keeping the leading slash. "/admin", "/" and ""
        // come back unchanged.
        if ( servletPath.length() > 1 )
        {
            int firstSlashIndex = servletPath.indexOf( '/' );
            int secondSlashIndex = servletPath.indexOf( '/', firstSlashIndex + 1 );

            if ( firstSlashIndex < secondSlashIndex )
            {
                return servletPath.substring( secondSlashIndex );
            }
        }

        return servletPath;
    }

    /**
     * Obtains session scope attribute.
     *
     * @param name    attribute name.
     * @param session HTTP servlet seesion.
     * @param <T>     attribute type.
     * @return session scope attribute.
     */
    public static <T> T getSessionAttribute( final String name, final HttpSession session )
    {
        return (T) session.getAttribute( name );
    }

    /**
     * Returns read lock for synchronizing access to HTTP session.
     *
     * @param req HTTP servlet request.
     * @return read lock for synchronizing access to HTTP session.
     */
    public static Lock getSessionReadLock( HttpServletRequest req )
    {
        SessionSystemData data = SessionSystemData.getData( req );

        return data.getSessionReadLock();
    }

    /**
     * Returns write lock for synchronizing access to HTTP session.
     *
     * @param req HTTP servlet request.
     * @return write lock for synchronizing access to HTTP session.
     */
    public static Lock getSessionWriteLock( HttpServletRequest req )
    {
        SessionSystemData data = SessionSystemData.getData( req );

        return data.getSessionWriteLock();
    }

    /**
     * Returns a short virtual host (the first component in a fully qualified server name.
     *
     * @param request HTTP servlet request.
     * @return the host name or {@code null} if the host name cannot be determined.
     */
    public static String getShortVirtualHost( HttpServletRequest request )
    {
        return getShortVirtualHost( getVirtualHost( request ) );
    }

    /**
     * Returns a short virtual host (the first component in a fully qualified server name.
     *
     * @param serverName server name.
     * @return the short server name or {@code null} if {@code serverName} is {@code null}.
     */
    public static String getShortVirtualHost( String serverName )
    {
        if ( serverName != null )
        {
            int i = serverName.indexOf( HOST_NAME_COMPONENT_SEPARATOR );

            return i == -1 ? serverName.toLowerCase( Locale.US )
                    : serverName.substring( 0, i ).toLowerCase( Locale.US );
        }
        else
        {
            // A null server name is passed through as null.
            return serverName;
        }
    }

    /**
     * Returns temporary directory for this web application.
     *
     * @param servletContext servlet context.
     * @return temporary directory for this web application or {@code null}
     *         if no such directory is available.
     */
    public static File getTempDir( ServletContext servletContext )
    {
        // The container provides this standard attribute as a File; it is null when absent.
        return getContextAttribute( "javax.servlet.context.tempdir", servletContext );
    }

    /**
     * Returns IP address of the user issuing the request. The method looks for the following
     * headers in the order:
     * <ol>
     * <li>x-forwarded-for - this header identifies the originating IP address of a client
     * connecting to a web server through an HTTP proxy or a load balancer,</li>
     * <li>client-ip - this header identifies the originating IP address of a client connecting
     * to a web server.</li>
     * </ol>
     * If both of these headers are null, the IP address from the request's remote address is
     * used instead.
     *
     * @param req HTTP servlet request.
     * @return IP address of the user issuing the request.
     */
    public static String getUserAddr( HttpServletRequest req )
    {
        // The remote address is the fallback only when neither header is present; an empty header
        // value still replaces it.
        String addr = req.getRemoteAddr();

        // Test for HTTP headers set by load balancers and proxies.

        String xForwardedFor = req.getHeader( "x-forwarded-for" );

        if ( xForwardedFor != null )
        {
            // the whole x-forwarded-for header value is used

            addr = xForwardedFor;
        }
        else
        {
            String clientIp = req.getHeader( "client-ip" );

            if ( clientIp != null )
            {
                // using client-ip only if x-forwarded-for is null

                addr = clientIp.trim();
            }
        }
        return addr;
    }

    /**
     * Returns a (virtual) server name of the request.
     *
     * @param request HTTP servlet request.
     * @return the request's server name.
     */
    public static String getVirtualHost( HttpServletRequest request )
    {
        String name = request.getServerName();
        // The assert runs only with assertions enabled; otherwise a null name fails with
        // NullPointerException on the next line.
        assert name != null : "Cannot determine server name (virtual host) for request: " + request;

        // Host names are case-insensitive, so lowercasing gives one spelling per host.
        return name.toLowerCase( Locale.US );
    }

    /**
     * Returns virtual host's components. For example if the fully qualified server name is
     * "xxx.example.com:8080", the method returns a string array containing: {@code {xxx, example, com, 8080}}.
     * If the server name consists of an IP address such as "203.0.113.4", the method returns a string array
     * containing the IP address components: {@code {203, 0, 113, 4}}.
     *
     * @param request HTTP servlet request.
     * @return host's components or a zero-sized array if server name cannot be obtained
     *         from the {@code request}.
     */
    public static String[] getVirtualHostComponents( HttpServletRequest request )
    {
        String serverName = getVirtualHost( request );

        if ( serverName != null )
        {
            List<String> comps = new ArrayList<String>( 3 );

            // Delimiters are returned as tokens, and the loop drops the "." and ":" tokens.
            // StringTokenizer yields no empty tokens, so "a..b" gives {a, b}.
            StringTokenizer st = new StringTokenizer( serverName, ".:", true );

            while ( st.hasMoreTokens() )
            {
                String comp = st.nextToken();

                if ( ".".equals( comp ) || ":".equals( comp ) )
                {
                    continue;
                }

                comps.add( comp );
            }

            if ( !comps.isEmpty() )
            {
                return comps.toArray( new String[ comps.size() ] );
            }
        }

        // When there are no components, the shared empty array is returned, never null.
        return CommonConst.EMPTY_STRING_ARRAY;
    }

    /**
     * Returns a virtual server's port number.
     *
     * @param request HTTP servlet request.
     * @return the server port number.
     */
    public static Integer getVirtualPortNumber( HttpServletRequest request )
    {
        // The int port is autoboxed, so the result is never null.
        return request.getServerPort();
    }

    /**
     * Invalidates cookie with the specified {@code name} and returns its previous value.
     *
     * @param name cookie name.
     * @param req  HTTP servlet request.
     * @param res  HTTP servlet response.
     * @return the previous cookie value or {@code null} (cookie is not set).
     */
    public static String invalidateCookie( String name,
                                           HttpServletRequest req,
                                           HttpServletResponse res )
    {
        return invalidateCookie( name, req, res, true );
    }

    /**
     * Invalidates cookie with the specified {@code name} and returns its previous value.
     *
     * @param name              cookie name.
     * @param req               HTTP servlet request.
     * @param res               HTTP servlet response.
     * @param withProperCleanup when set to {@code true}, adds the cookie to the list
     *                          of cookies to clean up.
     * @return the previous cookie value or {@code null} (cookie is not set).
     */
    private static String invalidateCookie( String name,
                                            HttpServletRequest req,
                                            HttpServletResponse res,
                                            boolean withProperCleanup )
    {
        // This is only a warning. The expiry cookie is still added, but cookies added after commit
        // do not reach the client.
        if ( res.isCommitted() )
        {
            log.warn( "Unable to invalidate cookie: " + name + " because response is already comitted." );
        }

        Cookie[] cookies = req.getCookies();

        Cookie oldCookie = null;

        if ( cookies != null )
        {
            for ( Cookie c : cookies )
            {
                if ( name.equals( c.getName() ) )
                {
                    // we found our man!

                    oldCookie = c;
                    break;
                }
            }
        }

        // empty cookie that expires immediately

        Cookie invalidateCookie = new Cookie( name, "" );

        invalidateCookie.setMaxAge( 0 );

        // Request cookies often carry no path or domain. Then the expiry cookie keeps the
        // container defaults, and a browser only drops a cookie whose path and domain match.
        if ( oldCookie != null && oldCookie.getPath() != null )
        {
            invalidateCookie.setPath( oldCookie.getPath() );
        }

        if ( oldCookie != null && oldCookie.getDomain() != null )
        {
            invalidateCookie.setDomain( oldCookie.getDomain() );
        }

        if ( oldCookie != null )
        {
            // Secure is copied only when the old cookie was found; otherwise it stays false.
            invalidateCookie.setSecure( oldCookie.getSecure() );
        }

        if ( log.isDebugEnabled() )
        {
            log.debug( "Invalidating cookie by setting response cookie: " + cookieToString( invalidateCookie ) );
        }

        // setting the response cookie

        res.addCookie( invalidateCookie );

        // Only the public overload registers the name, so properCleanupOfInvalidatedCookies can
        // send the expiry cookie again on a later response.
        if ( withProperCleanup )
        {
            // register the cookie in the cookies cleanup list

            SessionSystemData data = SessionSystemData.getData( req );

            if ( log.isDebugEnabled() )
            {
                log.debug( "Adding cookie: " + name + " to the cookies cleanup list." );
            }

            data.addCookieToCleanup( name );
        }

        // This is the value the request carried; a cookie absent from the request yields null.
        return oldCookie != null
               ? oldCookie.getValue()
               : null;
    }

    /**
     * Determines whether a forward or an include is in effect.
     *
     * @param request HTTP servlet request.
     * @return {@code true} if a forward or an include is in effect, {@code false} otherwise.
     */
    public static boolean isForwardOrInclude( HttpServletRequest request )
    {
        String forwardURI = (String) request.getAttribute( "javax.servlet.forward.request_uri" );
        String includeURI = (String) request.getAttribute( "javax.servlet.include.request_uri" );

        // The container sets these attributes while a RequestDispatcher forward or include is in
        // progress, and either one is enough.
        return forwardURI != null || includeURI != null;
    }

    /**
     * Normalizes the specified {@code url} and returns a {@code java.net.URL} object
     * for it.
     *
     * @param url absolute URL string.
     * @return a normalized URL object.
     * @throws IllegalArgumentException if an invalid URL is supplied.
     */
    public static URL normalizeUrl( String url )
    {
        try
        {
            // MalformedURLException is rethrown unchecked, matching the IllegalArgumentException
            // documented by createAbsoluteUrl.
            return normalizeUrl( new URL( url ) );
        }
        catch ( MalformedURLException e )
        {
            throw new IllegalArgumentException( "Invalid URL: " + url, e );
        }
    }

    /**
     * Normalizes the specified {@code url}.
     * <ul>
     * <li>The protocol is converted to lowercase</li>
     * <li>The host is converted to lowercase</li>
     * <li>If the port number is set and equal to the default protocol
     * port number, it is cleared.</li>
     * <li>If the path is "/", it is changed to empty string ("")</li>
     * </ul>
     *
     * @param url URL to normalize.
     * @return a normalized URL.
     */
    public static URL normalizeUrl( URL url )
    {
        String protocol = url.getProtocol().toLowerCase( Locale.US );
        String host = url.getHost().toLowerCase( Locale.US );

        // getPort() returns -1 when the URL names no port, and -1 also tells the URL constructor
        // to leave the port out.
        int port = url.getPort();

        if ( port == WebConst.URL_STANDARD_PORT_HTTP && "http".equals( protocol )
                || port == WebConst.URL_STANDARD_PORT_HTTPS && "https".equals( protocol ) )
        {
            port = -1;
        }

        // getFile() holds the path and query but not the fragment, and getHost() excludes user
        // info, so neither survives the rebuild.
        String file = url.getFile();

        // Only a bare "/" is cleared; "/?a=1" is kept, since the query is part of the file.
        if ( "/".equals( file ) )
        {
            file = "";
        }

        try
        {
            return new URL( protocol, host, port, file );
        }
        catch ( MalformedURLException e )
        {
            // The parts come from a URL that already parsed with the same protocol, so this is not
            // expected to fail.
            throw new ShouldNeverHappenException( "Error normalizing URL: " + url, e );
        }
    }

    /**
     * Invalidates all cookies that have been added to the cleanup
     * list and clears the list.
     *
     * @param req HTTP servlet request.
     * @param res HTTP servlet response.
     */
    public static void properCleanupOfInvalidatedCookies( HttpServletRequest req, HttpServletResponse res )
    {
        SessionSystemData data = SessionSystemData.getData( req );

        Set<String> cookiesToCleanup = data.getCookiesToCleanup();

        // Every name registered by a public invalidateCookie call is expired again on this
        // response.
        for ( String cookieName : cookiesToCleanup )
        {
            if ( log.isDebugEnabled() )
            {
                log.debug( "Invalidating cookie: " + cookieName + " during proper cleanup of invalidated cookies." );
            }

            // Passing false keeps these names from being registered again while the set is being
            // iterated; the set is cleared once, after the loop.
            invalidateCookie( cookieName, req, res, false );
        }

        cookiesToCleanup.clear();
    }

    /**
     * Redirects to {@code url}.
     *
     * @param url redirect URL.
     * @param res HTTP servlet response.
     * @throws IOException if an I/O error occured.
     */
    public static void redirect( String url, HttpServletResponse res )
            throws IOException
    {
        // encodeRedirectURL may add the session ID when the session is not tracked by cookie.
        String encodedUrl = res.encodeRedirectURL( url );

        if ( res.isCommitted() )
        {
            log.warn( "Attempted to redirect to: " + encodedUrl + " when the response has already been committed." );
        }

        // On a committed response sendRedirect throws IllegalStateException; the warning above
        // only records the target first.
        res.sendRedirect( encodedUrl );
    }

    /**
     * Replaces this request's HTTP session with a new one. The old session is invalidated after
     * its attributes are, if necessary, saved.
     *
     * @param req            HTTP servlet request.
     * @param copyAttributes whether or not should the attributes of the old session
     *                       be prepopulated into the new session.
     * @return the new HTTP session.
     */
    public static HttpSession replaceSession( HttpServletRequest req, boolean copyAttributes )
    {
        // getSession() creates a session when none exists, so there is always one to read and
        // invalidate.
        HttpSession session = req.getSession();

        // Insertion order is kept, so the new session receives the attributes in the order they
        // were enumerated.
        Map<String, Object> attributes = new LinkedHashMap<String, Object>();

        if ( copyAttributes )
        {
            // Attributes must be read before invalidate(), because the old session throws
            // IllegalStateException on access afterwards.
            Enumeration<String> attrNames = session.getAttributeNames();

            while ( attrNames.hasMoreElements() )
            {
                String attrName = attrNames.nextElement();
                Object attrValue = session.getAttribute( attrName );

                attributes.put( attrName, attrValue );
            }
        }

        // replace the session

        session.invalidate();
        // After invalidate() the request has no valid session, so getSession(true) creates a fresh
        // one with a new session ID.
        session = req.getSession( true );

        // With copyAttributes false, the new session starts empty.
        if ( copyAttributes && !attributes.isEmpty() )
        {
            // copy the attributes

            for ( Map.Entry<String, Object> attrEntry : attributes.entrySet() )
            {
                session.setAttribute( attrEntry.getKey(), attrEntry.getValue() );
            }
        }

        return session;
    }

    /**
     * Sets application scope attribute and returns its old value.
     *
     * @param name           attribute name.
     * @param newValue       attribute new value.
     * @param servletContext servlet context.
     * @param <T>            attribute type.
     * @return application scope attribute's old value.
     */
    public static <T> T setContextAttribute( final String name,
                                             final Object newValue,
                                             final ServletContext servletContext )
    {
        T oldValue = (T) servletContext.getAttribute( name );

        if ( newValue != null )
        {
            // An equal value is not set again, so no attribute-replaced notification fires. A null
            // value removes the attribute, and only if one exists.
            if ( !newValue.equals( oldValue ) )
            {
                servletContext.setAttribute( name, newValue );
            }
        }
        else
        {
            if ( oldValue != null )
            {
                servletContext.removeAttribute( name );
            }
        }

        // The value returned is the one present before any change.
        return oldValue;
    }

    /**
     * Sets value of cookie represented by the specified {@code name} and also
     * sets the new cookie max. age. If {@code newValue} is {@code null},
     * the cookie is deleted. If the cookie does not exist, it is added.
     * Returns the old cookie value ({@code null} if the cookie did not previously exist).
     *
     * @param name     cookie name.
     * @param newValue new cookie value.
     * @param maxAge   new cookie max. age.
     * @param req      HTTP servlet request.
     * @param res      HTTP servlet response.
     * @return the old cookie value or {@code null} (cookie did not exist).
     */
    public static String setCookieValue( String name,
                                         String newValue,
                                         int maxAge,
                                         HttpServletRequest req,
                                         HttpServletResponse res )
    {
        // A null value deletes the cookie through the public invalidateCookie, which also
        // registers the name for later cleanup.
        if ( newValue == null )
        {
            // need to delete the cookie

            if ( log.isDebugEnabled() )
            {
                log.debug( "Value of cookie: " + name
                                   + " is null, cookie will be invalidated." );
            }

            return invalidateCookie( name, req, res );
        }

        // first obtain the value of this cookie set in the request

        String oldValue = null;

        Cookie[] cookies = req.getCookies();

        Cookie cookie = null;

        // we will eventually have to either modify the existing cookie
        // or add a new one

        if ( cookies != null )
        {
            for ( Cookie c : cookies )
            {
                if ( name.equals( c.getName() ) )
                {
                    // we found our man!

                    oldValue = c.getValue();

                    cookie = c;
                    break;
                }
            }
        }

        if ( cookie == null )
        {
            // cookie is absent from the request, we will have to add it

            if ( log.isDebugEnabled() )
            {
                log.debug( "Adding new cookie: "
                                   + name
                                   + " to value: "
                                   + newValue );
            }

            cookie = new Cookie( name, newValue );
            // New cookies always get path "/" and the given max age.
            cookie.setPath( "/" );
            cookie.setMaxAge( maxAge );

            res.addCookie( cookie );
        }
        else if ( !oldValue.equals( newValue ) )
        {
            // cookie's values differ and the cookie value needs to be set

            if ( log.isDebugEnabled() )
            {
                log.debug( "Changing value of existing cookie: "
                                   + name
                                   + " from: "
                                   + oldValue
                                   + " to: "
                                   + newValue );
            }

            // simply assigning the new value does not work
            // we need to send the cookie to the browser again

            cookie.setValue( newValue );
            // The request cookie is reused, so path and max age are overwritten to match what a
            // new cookie would get.
            cookie.setPath( "/" );
            cookie.setMaxAge( maxAge );

            res.addCookie( cookie );
        }
        else
        {
            // cookie's values are identical

            if ( log.isDebugEnabled() )
            {
                // With an equal value nothing is sent, so the max age is not refreshed either.
                log.debug( "Ignoring new value: "
                                   + newValue
                                   + " of cookie: "
                                   + name
                                   + " because the existing value is the same." );
            }
        }

        // This is null when the cookie was absent from the request.
        return oldValue;
    }

    /**
     * Sets request scope attribute and returns its old value.
     *
     * @param name     attribute name.
     * @param newValue attribute new value.
     * @param req      HTTP servlet request.
     * @param <T>      attribute type.
     * @return request scope attribute's old value.
     */
    public static <T> T setRequestAttribute( final String name,
                                             T newValue,
                                             final HttpServletRequest req )
    {
        T oldValue = (T) req.getAttribute( name );

        if ( newValue != null )
        {
            // Same rules as setContextAttribute: equal values are skipped and null removes.
            if ( !newValue.equals( oldValue ) )
            {
                req.setAttribute( name, newValue );
            }
        }
        else
        {
            if ( oldValue != null )
            {
                req.removeAttribute( name );
            }
        }

        return oldValue;
    }

    /**
     * Sets session scope attribute and returns its old value.
     *
     * @param name     attribute name.
     * @param newValue attribute new value.
     * @param session  HTTP servlet session.
     * @param <T>      attribute type.
     * @return session scope attribute's old value.
     */
    public static <T extends Serializable> T setSessionAttribute( final String name,
                                                                  final T newValue,
                                                                  final HttpSession session )
    {
        T oldValue = (T) session.getAttribute( name );

        if ( newValue != null )
        {
            // Same rules as setContextAttribute: equal values are skipped and null removes.
            if ( !newValue.equals( oldValue ) )
            {
                session.setAttribute( name, newValue );
            }
        }
        else
        {
            if ( oldValue != null )
            {
                session.removeAttribute( name );
            }
        }

        return oldValue;
    }
}
