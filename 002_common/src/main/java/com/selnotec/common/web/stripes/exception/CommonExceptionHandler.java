package com.selnotec.common.web.stripes.exception;

import com.selnotec.common.json.JsonSerializer;
import com.selnotec.common.text.StringUtils;
import com.selnotec.common.web.stripes.action.AjaxActionBase;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.config.Configuration;
import net.sourceforge.stripes.controller.ActionResolver;
import net.sourceforge.stripes.controller.FileUploadLimitExceededException;
import net.sourceforge.stripes.exception.ActionBeanNotFoundException;
import net.sourceforge.stripes.exception.DefaultExceptionHandler;
import net.sourceforge.stripes.exception.StripesRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>This Stripes exception handler is similar to the default exception handler (i.e.
 * {@link DefaultExceptionHandler}) except that it uses a specific method to handle a specific
 * exception type, as well as it handles Stripes Ajax requests (i.e. if the action bean
 * extends the {@link AjaxActionBase} super class) and returns errors back to the client
 * encoded in JSON format.</p>
 *
 * <p>This exception handler is configured using the following init parameters:</p>
 *
 * <ol>
 *   <li>{@code CommonExceptionHandler.ErrorPageActionBeanNotFound} - the name of the error page
 *       to which a non-Ajax request should be forwarded when it is mapped to a non-existent action bean,</li>
 *
 *   <li>{@code CommonExceptionHandler.ErrorPageGeneric} - the name of the error page
 *       to which a non-Ajax request should be forwarded if an unexpected exception occurred.
 *       Generally, this page serves as a last-resort page,</li>
 *
 *   <li>{@code CommonExceptionHandler.FallbackRecoveryPageFileUploadLimitExceeded} - the name of
 *       the fallback recovery page to which a non-Ajax request should be forwarded if the request's
 *       size exceeds the maximum file upload limit,</li>
 *
 *   <li>{@code CommonExceptionHandler.JsonSerializer} - the class name of the JSON serializer
 *       implementation used to encode errors of Ajax requests.</li>
 * </ol>
 *
 * <p>These init parameters are mandatory.</p>
 *
 * <p>To configure this exception handler in the Stripes XML configuration file,
 * add the following code inside the &lt;Configuration&gt; element:</p>
 * <pre>
 *   &lt;ExceptionHandler-class&gt;com.selnotec.common.web.stripes.exception.CommonExceptionHandler&lt;/ExceptionHandler-class&gt;
 * </pre>
 */
public class CommonExceptionHandler
  extends DefaultExceptionHandler
{
  // ----------------------------------------------------------------------------------------------------
  // Static variables
  // ----------------------------------------------------------------------------------------------------

  private static final Logger log = LoggerFactory.getLogger( CommonExceptionHandler.class );

  // ----------------------------------------------------------------------------------------------------
  // Constants
  // ----------------------------------------------------------------------------------------------------

  /**
   * The name of Stripes init parameter whose value specifies the name of the error page
   * to which a non-Ajax request should be forwarded when it is mapped to a non-existent action bean.
   */
  private static final String INIT_PARAM_ERROR_PAGE_ACTION_BEAN_NOT_FOUND = "CommonExceptionHandler.ErrorPageActionBeanNotFound";

  /**
   * The name of Stripes init parameter whose value specifies the name of the error page
   * to which a non-Ajax request should be forwarded if an unexpected exception occurred. Generally,
   * this page serves as a last-resort page.
   */
  private static final String INIT_PARAM_ERROR_PAGE_GENERIC = "CommonExceptionHandler.ErrorPageGeneric";

  /**
   * The name of Stripes init parameter whose value specifies the name of a fallback recovery page
   * to which a non-Ajax request should be forwarded if the request's size exceeds the maximum
   * file upload limit.
   */
  private static final String INIT_PARAM_FALLBACK_RECOVERY_PAGE_FILE_UPLOAD_LIMIT_EXCEEDED = "CommonExceptionHandler.FallbackRecoveryPageFileUploadLimitExceeded";

  /**
   * The name of the Stripes init parameter whose value specifies the JSON serializer implementation.
   */
  private static final String INIT_PARAM_JSON_SERIALIZER = "CommonExceptionHandler.JsonSerializer";

  // ----------------------------------------------------------------------------------------------------
  // Instance variables
  // ----------------------------------------------------------------------------------------------------

  private String errorPageActionBeanNotFound;
  /**
   * Set by init; after init completes without an exception, each page name is non-blank.
   */
  private String errorPageGeneric;
  private String fallbackRecoveryPageFileUploadLimitExceeded;

  private JsonSerializer jsonSerializer;

  // ----------------------------------------------------------------------------------------------------
  // ExceptionHandler interface through DefaultExceptionHandler class
  // ----------------------------------------------------------------------------------------------------

  @SuppressWarnings( "unchecked" )
  @Override
  public void handle( Throwable throwable, HttpServletRequest request, HttpServletResponse response )
    throws ServletException, IOException
  {
    // The action bean is resolved from the servlet path, not from the exception. When no bean
    // class is resolved, inAjaxContext is false and the non-Ajax branch runs.
    ActionResolver actionResolver = getConfiguration()
      .getActionResolver();

    Class<? extends ActionBean> actionBeanClass = actionResolver.getActionBeanType( request.getServletPath() );

    // Ajax requests get a JSON error body; all other requests are forwarded to error pages.
    if ( inAjaxContext( throwable, request, actionBeanClass ) )
    {
      if ( log.isDebugEnabled() )
      {
        log.debug( "About to handle exception of type: {} in Ajax context.", throwable.getClass().getName() );
      }

      handleAjaxException( throwable, request, response, actionBeanClass );
    }
    else
    {
      if ( log.isDebugEnabled() )
      {
        log.debug( "About to handle exception of type: {} in non-Ajax context.", throwable.getClass().getName() );
      }

      handleNonAjaxException( throwable, request, response );
    }
  }

  /**
   * Reads and checks every required init parameter. A missing or blank value, or a serializer that
   * cannot be created, throws StripesRuntimeException.
   */
  @Override
  public void init( Configuration configuration )
    throws Exception
  {
    // super.init runs first so that the inherited configuration is in place before the handler's
    // own parameters are read.
    super.init( configuration );

    // Each error page parameter is mandatory; a missing or whitespace-only value stops
    // initialization.
    errorPageActionBeanNotFound = configuration.getBootstrapPropertyResolver().getProperty( INIT_PARAM_ERROR_PAGE_ACTION_BEAN_NOT_FOUND );
    if ( StringUtils.isBlank( errorPageActionBeanNotFound ) )
    {
      throw new StripesRuntimeException( "Missing required " + INIT_PARAM_ERROR_PAGE_ACTION_BEAN_NOT_FOUND + " init parameter." );
    }

    errorPageGeneric = configuration.getBootstrapPropertyResolver().getProperty( INIT_PARAM_ERROR_PAGE_GENERIC );
    if ( StringUtils.isBlank( errorPageGeneric ) )
    {
      throw new StripesRuntimeException( "Missing required " + INIT_PARAM_ERROR_PAGE_GENERIC + " init parameter." );
    }

    fallbackRecoveryPageFileUploadLimitExceeded = configuration.getBootstrapPropertyResolver().getProperty( INIT_PARAM_FALLBACK_RECOVERY_PAGE_FILE_UPLOAD_LIMIT_EXCEEDED );
    if ( StringUtils.isBlank( fallbackRecoveryPageFileUploadLimitExceeded ) )
    {
      throw new StripesRuntimeException( "Missing required " + INIT_PARAM_FALLBACK_RECOVERY_PAGE_FILE_UPLOAD_LIMIT_EXCEEDED + " init parameter." );
    }

    fallbackRecoveryPageFileUploadLimitExceeded = configuration.getBootstrapPropertyResolver().getProperty( INIT_PARAM_FALLBACK_RECOVERY_PAGE_FILE_UPLOAD_LIMIT_EXCEEDED );
    if ( StringUtils.isBlank( fallbackRecoveryPageFileUploadLimitExceeded ) )
    {
      throw new StripesRuntimeException( "Missing required " + INIT_PARAM_FALLBACK_RECOVERY_PAGE_FILE_UPLOAD_LIMIT_EXCEEDED + " init parameter." );
    }

    String jsonSerializerClassName = configuration.getBootstrapPropertyResolver().getProperty( INIT_PARAM_JSON_SERIALIZER );
    if ( StringUtils.isBlank( jsonSerializerClassName ) )
    {
      throw new StripesRuntimeException( "Missing required " + INIT_PARAM_JSON_SERIALIZER + " init parameter." );
    }

    try
    {
      // The class needs an accessible no-arg constructor. A class that is not a JsonSerializer
      // fails the cast inserted at the assignment below and lands in the same catch block.
      Class<JsonSerializer> jsonSerializerClazz = ( Class<JsonSerializer> ) Class.forName( jsonSerializerClassName );
      jsonSerializer = jsonSerializerClazz.newInstance();
    }
    catch ( Exception e )
    {
      throw new StripesRuntimeException( new StringBuilder()
        .append( "Cannot create instance of " ).append( jsonSerializerClassName )
        .append( " class specified in the " )
        .append( INIT_PARAM_JSON_SERIALIZER ).append( " init parameter." )
        .toString() );
    }

    if ( log.isInfoEnabled() )
    {
      log.info( "Successfully initialized {}", this.getClass().getName() );
    }
  }

  // ----------------------------------------------------------------------------------------------------
  // Protected methods
  // ----------------------------------------------------------------------------------------------------

  protected void handleActionBeanNotFoundException( Throwable throwable, HttpServletRequest request, HttpServletResponse response )
    throws ServletException, IOException
  {
    ActionBeanNotFoundExceptionProcessor processor = new ActionBeanNotFoundExceptionProcessor( errorPageActionBeanNotFound );
    processor.process( throwable, request, response );
  }

  protected void handleAjaxException( Throwable throwable, HttpServletRequest request, HttpServletResponse response,
                                      Class<? extends ActionBean> actionBeanClass )
    throws ServletException, IOException
  {
    // A new processor is created on every call and shares the single serializer instance made in
    // init.
    AjaxExceptionProcessor processor = new AjaxExceptionProcessor( jsonSerializer );
    processor.process( throwable, request, response, actionBeanClass );
  }

  protected void handleAssertionError( Throwable throwable, HttpServletRequest request, HttpServletResponse response )
    throws ServletException, IOException
  {
    // AssertionError is sent to the generic error page like ordinary exceptions, rather than to
    // the inherited handling.
    GenericExceptionProcessor processor = new GenericExceptionProcessor( errorPageGeneric );
    processor.process( throwable, request, response );
  }

  protected void handleFileUploadLimitExceededException( Throwable throwable, HttpServletRequest request, HttpServletResponse response )
    throws ServletException, IOException
  {
    // The cast depends on handleNonAjaxException routing only FileUploadLimitExceededException
    // here.
    FileUploadLimitExceededExceptionProcessor processor = new FileUploadLimitExceededExceptionProcessor( fallbackRecoveryPageFileUploadLimitExceeded );
    processor.process( ( FileUploadLimitExceededException ) throwable, request, response );
  }

  protected void handleGenericException( Throwable throwable, HttpServletRequest request, HttpServletResponse response )
    throws ServletException, IOException
  {
    GenericExceptionProcessor processor = new GenericExceptionProcessor( errorPageGeneric );
    processor.process( throwable, request, response );
  }

  protected void handleNonAjaxException( Throwable throwable, HttpServletRequest request, HttpServletResponse response )
    throws ServletException, IOException
  {
    // The specific exception types are tested before the Exception catch-all. Errors other than
    // AssertionError, and any other non-Exception throwable, go to the inherited
    // DefaultExceptionHandler handling.
    if ( throwable instanceof FileUploadLimitExceededException )
      handleFileUploadLimitExceededException( throwable, request, response );
    else if ( throwable instanceof ActionBeanNotFoundException )
      handleActionBeanNotFoundException( throwable, request, response );
    else if ( throwable instanceof AssertionError )
      handleAssertionError( throwable, request, response );
    else if ( throwable instanceof Exception )
      handleGenericException( throwable, request, response );
    else
      super.handle( throwable, request, response );
  }

  /**
   * Only the action bean class decides; the throwable and request are unused here but are
   * available to overriding subclasses. A null class always means non-Ajax.
   */
  protected boolean inAjaxContext( Throwable throwable, HttpServletRequest request, Class<? extends ActionBean> actionBeanClass )
  {
    return actionBeanClass != null && AjaxActionBase.class.isAssignableFrom( actionBeanClass );
  }
}
