/*
 * Builds a multi-line text dump of an HTTP request for debugging, covering its basic properties,
 * headers, parameters, request attributes and, if one exists, its session and session attributes.
 * Every header, parameter and attribute value passes through maybeHideSensitiveValue, which asks
 * containsSensitiveValue whether the name matches SENSITIVE_NAME_PATTERN and, if so, puts a hidden
 * marker in place of the value. The class keeps no state beyond the compiled pattern, so
 * dumpRequest can be called from any thread.
 */
package com.selnotec.common.web;

import com.selnotec.common.CommonConst;
import com.selnotec.common.DateTimeUtils;

import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class WebDebug
{
    /** Regular expression pattern matching names that could carry sensitive values. */
    private static final Pattern SENSITIVE_NAME_PATTERN = Pattern.compile( ".*password.*|^authorization$|^cookie$" );
    
    /**
     * Prevents instantiation of this class.
     */
    private WebDebug()
    {
    }

    /**
     * Returns {@code true} if the attribute name {@code name} carries a sensitive value.
     * @param name The attribute name to check.
     * @return {@code true} if the attribute name {@code name} carries a sensitive value.
     */
    private static boolean containsSensitiveValue( String name )
    {
        // The name is lowercased with a fixed locale so matching does not depend on the default
        // locale, and because the pattern is written in lowercase; "Authorization" therefore
        // becomes "authorization" and matches.
        Matcher matcher = SENSITIVE_NAME_PATTERN.matcher( name.toLowerCase( Locale.US ) );
        // matches() needs the whole name to fit one alternative: "newPassword" matches through the
        // first alternative, but "Set-Cookie" does not, because only the exact name "cookie" is
        // caught.
        return matcher.matches();
    }
    
    /**
     * Produces the dump of the HTTP request {@code req}.
     * @param req The HTTP request to dump.
     * @return The formatted dump of the request {@code req}.
     */
    public static String dumpRequest( HttpServletRequest req )
    {
        StringBuilder sb = new StringBuilder();
     
        sb.append( "Type: " ).append( req.getClass().getName() ).append( CommonConst.NL );
        sb.append( "Method: " ).append( req.getMethod() ).append( CommonConst.NL );
        sb.append( "Protocol: " ).append( req.getProtocol() ).append( CommonConst.NL );
        sb.append( "Scheme: " ).append( req.getScheme() ).append( CommonConst.NL );
        sb.append( "Secure: " ).append( req.isSecure() ).append( CommonConst.NL );
        sb.append( "Server: " ).append( req.getServerName() ).append( CommonConst.NL );
        sb.append( "Server port: " ).append( req.getServerPort() ).append( CommonConst.NL );
        sb.append( "Remote address: " ).append( req.getRemoteAddr() ).append( CommonConst.NL );
        sb.append( "Remote host: " ).append( req.getRemoteHost() ).append( CommonConst.NL );
        sb.append( "Local name: " ).append( req.getLocalName() ).append( CommonConst.NL );
        sb.append( "Local address: " ).append( req.getLocalAddr() ).append( CommonConst.NL );
        sb.append( "Local port: " ).append( req.getLocalPort() ).append( CommonConst.NL );
        sb.append( "Context path: " ).append( req.getContextPath() ).append( CommonConst.NL );
        sb.append( "URL: " ).append( req.getRequestURL() ).append( CommonConst.NL );
        sb.append( "URI: " ).append( req.getRequestURI() ).append( CommonConst.NL );
        sb.append( "Servlet path: " ).append( req.getServletPath() ).append( CommonConst.NL );
        sb.append( "Query string: " ).append( req.getQueryString() ).append( CommonConst.NL );
        sb.append( "Path info: " ).append( req.getPathInfo() ).append( CommonConst.NL );
        sb.append( "Path info translated: " ).append( req.getPathTranslated() ).append( CommonConst.NL );
        sb.append( "Encoding: " ).append( req.getCharacterEncoding() ).append( CommonConst.NL );
        // Only the first User-Agent value is shown here; the same header is listed again, with all
        // its values, in the headers section below.
        sb.append( "User agent: " ).append( req.getHeader( "User-Agent" ) ).append( CommonConst.NL );
               
        Enumeration<String> headerNames = req.getHeaderNames();
        
        sb.append( "Headers: " );
        
        // Each section follows the same layout: a label, then either "*** none ***" on the same
        // line or a newline followed by entries indented by two spaces.
        if ( headerNames.hasMoreElements() )
        {
            sb.append( CommonConst.NL );
            
            while ( headerNames.hasMoreElements() )
            {
                String name = headerNames.nextElement();
                // Headers are read with getHeaders rather than getHeader, so a header sent twice
                // gives two lines, each masked by the header name.
                Enumeration<String> values = req.getHeaders( name );
                
                while ( values.hasMoreElements() )
                    sb.append( "  " ).append( name ).append( ": " ).append(
                        maybeHideSensitiveValue( name, values.nextElement() ) ).append( CommonConst.NL );
            }
        }
        else
        {
            sb.append( "*** none ***" ).append( CommonConst.NL );
        }    
    
        Enumeration<String> paramNames = req.getParameterNames();
        
        sb.append( "Parameters: " );
        
        if ( paramNames.hasMoreElements() )
        {
            sb.append( CommonConst.NL );
            
            while ( paramNames.hasMoreElements() )
            {
                String name = paramNames.nextElement();
                // Each value is masked on its own and the results are joined with commas. For
                // example, values {"a","b"} for "pwd" give "  pwd = a,b", while "password" with
                // two values gives the marker twice, separated by a comma.
                String[] values = req.getParameterValues( name );
                
                sb.append( "  " ).append( name ).append( " = " );
                
                for ( int i = 0; i < values.length; i++ )
                {
                    sb.append( maybeHideSensitiveValue( name, values[ i ] ) );
                    
                    if ( i < values.length - 1 )
                        sb.append( ',' );
                }
                
                sb.append( CommonConst.NL );
            }
        }
        else
        {
            sb.append( "*** none ***" ).append( CommonConst.NL );
        }    
    
        Enumeration<String> attrNames = req.getAttributeNames();
        
        sb.append( "Request attributes: " );
        
        if ( attrNames.hasMoreElements() )
        {
            sb.append( CommonConst.NL );

            while ( attrNames.hasMoreElements() )
            {
                String name = attrNames.nextElement();
                Object value = req.getAttribute( name );
                
                // A null attribute value shows "n/a" as its type, and the value itself is appended
                // as "null".
                sb.append( "  " ).append( name ).append( " (" ).append( value == null ? "n/a" : value.getClass().getName() ).append( ") = " );
                sb.append( maybeHideSensitiveValue( name, value ) ).append( CommonConst.NL );
            }
        }
        else
        {
            sb.append( "*** none ***" ).append( CommonConst.NL );
        }

        // Passing false means dumping a request never creates a session as a side effect; without
        // a session only "*** none ***" is printed.
        HttpSession session = req.getSession( false );
    
        sb.append( "Session: " );
        
        if ( session == null )
        {
            sb.append( "*** none ***" ).append( CommonConst.NL );
        }
        else
        {
            sb.append( CommonConst.NL );
            sb.append( "  Is requested session from cookie: " ).append( req.isRequestedSessionIdFromCookie() ).append( CommonConst.NL );
            sb.append( "  Is requested session from URL: " ).append( req.isRequestedSessionIdFromURL() ).append( CommonConst.NL );
            sb.append( "  Is requested session valid: " ).append( req.isRequestedSessionIdValid() ).append( CommonConst.NL );
            sb.append( "  Session ID: " ).append( session.getId() ).append( CommonConst.NL );
            sb.append( "  Is new: " ).append( session.isNew() ).append( CommonConst.NL );
            // This flag comes from the current request, not from the session, so it can differ
            // from how the session was first created.
            sb.append( "  Is secure: " ).append( req.isSecure() ).append( CommonConst.NL );
            // Creation and last-access times are millisecond timestamps from the session, turned
            // into text by DateTimeUtils.formatTime.
            sb.append( "  Created at: " ).append( DateTimeUtils.formatTime( session.getCreationTime() ) ).append( CommonConst.NL );
            sb.append( "  Last accessed at: " ).append( DateTimeUtils.formatTime( session.getLastAccessedTime() ) ).append( CommonConst.NL );
            // The servlet API gives this interval in seconds and prints it as a raw number.
            sb.append( "  Max inactive interval: " ).append( session.getMaxInactiveInterval() ).append( CommonConst.NL );
            
            attrNames = session.getAttributeNames();
    
            // Unlike the session properties above, this label is not indented, so session
            // attributes show up as a section of their own.
            sb.append( "Session attributes: " );
            
            if ( attrNames.hasMoreElements() )
            {
                sb.append( CommonConst.NL );
                
                while ( attrNames.hasMoreElements() )
                {
                    String name = attrNames.nextElement();
                    Object value = session.getAttribute( name );
                    
                    sb.append( "  " ).append( name ).append( " (" ).append( value == null ? "n/a" : value.getClass().getName() ).append( ") = " );
                    sb.append( maybeHideSensitiveValue( name, value ) ).append( CommonConst.NL );
                }
            }
            else
            {
                sb.append( "*** none ***" ).append( CommonConst.NL );
            }
        }
            
        return sb.toString();
    }

    /**
     * Returns the value if not sensitive, or a text saying that
     * the value is hidden.
     * A value is sensitive if {@code name} returns {@code true} when checked
     * by {@code #containsSensitiveValue(String)}.
     * 
     * @param name The name of the attribute.
     * @param value The attribute value to check.
     * @return The attribute value, or the hidden value marker.
     */
    private static Object maybeHideSensitiveValue( String name, Object value )
    {
        // A matching name returns the escaped «hidden» marker. Any other name returns the original
        // object unchanged, and StringBuilder.append then prints it with its toString.
        return containsSensitiveValue( name ) ? "\u00abhidden\u00bb" : value;
    }
}
