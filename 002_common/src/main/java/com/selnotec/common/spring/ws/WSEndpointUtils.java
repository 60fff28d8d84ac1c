package com.selnotec.common.spring.ws;

import com.selnotec.common.encoding.BASE64Decoder;
import com.selnotec.common.encoding.BASE64Exception;
import com.selnotec.common.text.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.springframework.ws.transport.context.TransportContext;
import org.springframework.ws.transport.context.TransportContextHolder;
import org.springframework.ws.transport.http.HttpServletConnection;

/**
 * This class provides useful properties and methods used by the endpoint implementation.
 *
 */
public final class WSEndpointUtils
{
  /**
   * The hidden constructor prevents instantiating this class.
   */
  private WSEndpointUtils()
  {
  }

  /**
   * Returns the Basic Auth credentials (username and password) embedded in the current request.
   *
   * @return the user credentials represented as a String tuple or <code>null</code> if
   *         no credentials were found.
   */
  public static String[] getBasicAuthCredentials()
  {
    // Only valid inside a Spring-WS request that uses the HTTP servlet transport.
    HttpServletRequest httpRequest = getHttpServletRequest();

    String[] credentials = null;
    String authorization = httpRequest.getHeader( "Authorization" );
    // The scheme check is case-sensitive, so a lowercase "basic" header is treated as having no
    // credentials.
    if ( !StringUtils.isBlank( authorization ) && authorization.startsWith( "Basic" ) )
    {
      try
      {
        String base64Credentials = authorization.substring( "Basic".length() ).trim();

        // Invalid Base64 is caught below and leaves credentials null, the same result as a missing
        // header.
        byte[] credentialsBytes = BASE64Decoder.decode( base64Credentials );
        String credentialsStr = new String( credentialsBytes, StandardCharsets.UTF_8 );

        // split at colon (:) but at most once - the password itself can contain colons
        credentials = credentialsStr.split( ":", 2 );
      }
      catch ( BASE64Exception e )
      {
        // ignore
      }
    }

    // Decoded text without a colon yields a one-element array, so check the length before reading
    // the password. For example, "user:pa:ss" gives ["user", "pa:ss"].
    return credentials;
  }

  /**
   * Returns the HTTP servlet request object corresponding to the current request.
   *
   * @return the HTTP servlet request object.
   */
  public static HttpServletRequest getHttpServletRequest()
  {
    TransportContext ctx = TransportContextHolder.getTransportContext();
    // Outside a Spring-WS request the context is null, which causes a NullPointerException here. A
    // non-servlet transport gives a ClassCastException.
    return ( (HttpServletConnection) ctx.getConnection() ).getHttpServletRequest();
  }

  /**
   * Tests if an Endpoint is deployed and is running at the specified location. The test is based on connecting to
   * the service and WSDL URL and checking the http response codes of each URL. If both codes are as expected, it means
   * that the Endpoint is up and running at the specified location.
   *
   * @param endpointUrl the Endpoint URL.
   * @return <code>true</code> if the Endpoint is accessible, <code>false</code> otherwise.
   */
  public static boolean isEndpointAlive( String endpointUrl )
  {
    // Both connections start as null so that the finally block disconnects only the ones that were
    // actually opened.
    HttpURLConnection serviceCon = null;
    HttpURLConnection wsdlCon = null;
    try
    {
      // A malformed endpointUrl throws MalformedURLException, an IOException, so the method
      // returns false.
      URL serviceUrl = new URL( endpointUrl );
      serviceCon = (HttpURLConnection) serviceUrl.openConnection();
      serviceCon.setRequestMethod( "HEAD" );
      // getResponseCode performs the request. An unreachable host throws IOException here, and the
      // method returns false without ever contacting the WSDL URL.
      int serviceResponseCode = serviceCon.getResponseCode();

      // sending HEAD to Service URL causes an 405 Method Not Allowed on the Endpoint

      URL wsdlUrl = new URL( endpointUrl + "?wsdl" );
      wsdlCon = (HttpURLConnection) wsdlUrl.openConnection();
      wsdlCon.setRequestMethod( "HEAD" );
      int wsdlResponseCode = wsdlCon.getResponseCode();

      // sending HEAD to WSDL URL causes an 200 OK on the Endpoint ... this must be the case

      return ( serviceResponseCode == 405 && wsdlResponseCode == 200 );
    }
    catch ( IOException e )
    {
      // Any connection failure means the endpoint is not alive and is never reported as an error.
      return false;
    }
    finally
    {
      if ( serviceCon != null )
        serviceCon.disconnect();

      if ( wsdlCon != null )
        wsdlCon.disconnect();
    }
  }
}
