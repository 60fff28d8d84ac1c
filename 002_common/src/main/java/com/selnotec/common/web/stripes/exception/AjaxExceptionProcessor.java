/*
 * Reports an exception raised during an Ajax action as a JSON response instead of an error page.
 * process first logs the exception and a request dump. It then builds a StreamingResolution whose
 * body holds success false, the EXCEPTION error type, and a one-element errors list with the
 * HTML-escaped message and stack trace. The action bean class name is added as "source" when one
 * is known. Executing that resolution writes the UTF-8 JSON to the response.
 */
package com.selnotec.common.web.stripes.exception;

import com.selnotec.common.CommonConst;
import com.selnotec.common.CommonUtils;
import com.selnotec.common.json.JsonDataMap;
import com.selnotec.common.json.JsonSerializer;
import com.selnotec.common.text.StringUtils;
import com.selnotec.common.web.WebDebug;
import com.selnotec.common.web.stripes.action.AjaxActionErrorType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.StreamingResolution;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AjaxExceptionProcessor
{
  private static final Logger log = LoggerFactory.getLogger( AjaxExceptionProcessor.class );

  /**
   * Supplied by the constructor and used only to turn the root map into the response text.
   */
  private JsonSerializer jsonSerializer;

  // ----------------------------------------------------------------------------------------------------
  // Constructors
  // ----------------------------------------------------------------------------------------------------

  protected AjaxExceptionProcessor( JsonSerializer jsonSerializer )
  {
    this.jsonSerializer = jsonSerializer;
  }

  // ----------------------------------------------------------------------------------------------------
  // Public methods
  // ----------------------------------------------------------------------------------------------------

  public void process( Throwable exc, HttpServletRequest req, HttpServletResponse res, Class<? extends ActionBean> actionBeanType )
    throws ServletException, IOException
  {
    // Logging comes first, so the details are recorded even if writing the JSON response fails
    // afterwards.
    logErrorDetails( exc, req );

    Resolution resolution = createJsonResolution( exc, actionBeanType );
    try
    {
      resolution.execute( req, res );
    }
    catch ( Exception e )
    {
      if ( log.isErrorEnabled() )
      {
        log.error( "Error executing JSON streaming resolution: " + resolution + " due to the following exception.", e );
      }

      // Keeps the method's declared exceptions: ServletException and IOException pass through
      // unchanged, and anything else is wrapped in a ServletException.
      if ( e instanceof ServletException )
        throw ( ServletException ) e;
      else if ( e instanceof IOException )
        throw ( IOException ) e;
      else
        throw new ServletException( e );
    }
  }

  // ----------------------------------------------------------------------------------------------------
  // Private methods
  // ----------------------------------------------------------------------------------------------------

  private Resolution createJsonResolution( Throwable exc, Class<? extends ActionBean> actionBeanType )
  {
    JsonDataMap jsRoot = new JsonDataMap();
    jsRoot.put( "success", Boolean.FALSE );
    jsRoot.put( "errorType", AjaxActionErrorType.EXCEPTION );

    List<Map<String, Object>> jsErrors = new ArrayList<>();
    jsRoot.put( "errors", jsErrors );

    JsonDataMap jsError = new JsonDataMap();
    // Message and stack trace are HTML-escaped, e.g. "<b>" becomes "&lt;b&gt;", so the client can
    // put them into markup as plain text.
    jsError.put( "msg", StringEscapeUtils.escapeHtml4( getExceptionMessage( exc ) ) );
    jsError.put( "stackTrace", StringEscapeUtils.escapeHtml4( CommonUtils.getStackTrace( exc ) ) );
    jsErrors.add( jsError );

    // When no action bean type is passed in, the "source" key is left out entirely rather than set
    // to null.
    if ( actionBeanType != null )
    {
      jsRoot.put( "source", actionBeanType.getName() );
    }

    StreamingResolution res = new StreamingResolution( "application/json", jsonSerializer.serializeObject( jsRoot ) );
    // UTF-8 is set explicitly so that non-ASCII characters in the message or stack trace reach the
    // client intact.
    res.setCharacterEncoding( StandardCharsets.UTF_8.name() );

    return res;
  }

  /**
   * Example: a NullPointerException with no message yields "NullPointerException". A null or blank
   * localized message likewise falls back to the simple class name.
   */
  private String getExceptionMessage( Throwable exc )
  {
    String msg = exc.getLocalizedMessage();
    if ( StringUtils.isBlank( msg ) )
      msg = exc.getClass().getSimpleName();

    return msg;
  }

  private void logErrorDetails( Throwable exc, HttpServletRequest req )
  {
    if ( log.isErrorEnabled() )
    {
      log.error( "Unexpected exception occurred", exc );
    }

    // The request dump is built only when info logging is enabled, and it is logged separately
    // from the error, so each log level can be switched on independently.
    if ( log.isInfoEnabled() )
    {
      StringBuilder details = new StringBuilder();
      details.append( CommonConst.NL ).append( "REQUEST DUMP:" ).append( CommonConst.NL )
        .append( WebDebug.dumpRequest( req ) );

      log.info( "Request details follow: {}{}", CommonConst.NL, details );
    }
  }
}
