package com.selnotec.common.web.stripes.action;

import com.selnotec.common.CommonConst;
import com.selnotec.common.encoding.BASE64Decoder;
import com.selnotec.common.json.JsonDataMap;
import com.selnotec.common.json.JsonSerializer;
import com.selnotec.common.web.WebUtils;

import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.DontValidate;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.StreamingResolution;
import net.sourceforge.stripes.util.UrlBuilder;
import net.sourceforge.stripes.validation.LocalizableError;
import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.ValidationError;
import net.sourceforge.stripes.validation.ValidationErrors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for action beans that answer in JSON. Every error reply carries "success": false, an
 * "errorType", and an "errors" list of objects holding "msg".
 */
public abstract class AjaxActionBase
    extends ActionBase
{
  private static final Logger log = LoggerFactory.getLogger( AjaxActionBase.class );

  private static final long serialVersionUID = 1L;

  /**
   * Create JSON object with details about validation errors on the action bean.
   */
  @Override
  public Resolution handleValidationErrors( ValidationErrors validationErrors )
  {
    // This replaces the page forward in ActionBase, so validation failures always come back as
    // JSON and never forward to a source page.
    JsonDataMap json = getJsonValidationErrorsObject( validationErrors );
    return ( createJsonResolution( json ) );
  }

  /**
   * Default event handler, invoked when an action bean does not provide its own default event handler method.
   */
  @SuppressWarnings( { "unused" } )
  @Override
  @DefaultHandler
  @DontValidate
  public Resolution onDefault0()
  {
    if ( log.isWarnEnabled() )
      log.warn( "Default event handler in: {} invoked.", getClass().getName() );

    JsonDataMap jsRoot = new JsonDataMap();
    jsRoot.put( "success", Boolean.FALSE );
    jsRoot.put( "errorType", AjaxActionErrorType.UNRECOGNIZED_EVENT );

    List<Map<String, Object>> jsErrors = new ArrayList<>();
    JsonDataMap jsError = new JsonDataMap();
    // The "@." key is independent of the subclass; the subclass name is passed as the message
    // argument.
    jsError.put( "msg", getLocalizedMessage( "@.ajax_action.unrecognizedEvent", getClass().getName() ) );
    jsErrors.add( jsError );

    jsRoot.put( "errors", jsErrors );
    // "source" names the concrete bean class, so the client can tell which bean replied.
    jsRoot.put( "source", getClass().getName() );
    return ( createJsonResolution( jsRoot ) );
  }

  /**
   * Creates a {@code StreamingResolution} for an application error message, such as
   * "Not logged in, do not have permission to access resource X" or "Operation failed, insufficient settings".
   * <p/>
   * The response content type is set to "application/json".
   *
   * @param msgKey       the message key for which message text to retrieve.
   * @param msgArguments the arguments included in the localized message.
   *
   * @return the {@code StreamingResolution} instance.
   */
  protected Resolution createJsonApplicationErrorResolution( String msgKey, Object... msgArguments )
  {
    JsonDataMap jsRoot = new JsonDataMap();
    jsRoot.put( "success", Boolean.FALSE );
    jsRoot.put( "errorType", AjaxActionErrorType.APPLICATION );

    List<Map<String, Object>> jsErrors = new ArrayList<>();
    JsonDataMap jsError = new JsonDataMap();
    jsError.put( "msg", getLocalizedMessage( msgKey, msgArguments ) );
    jsErrors.add( jsError );
    jsRoot.put( "errors", jsErrors );

    return ( createJsonResolution( jsRoot ) );
  }

  /**
   * Creates a {@code StreamingResolution} for an application error message, such as
   * "Not logged in, do not have permission to access resource X" or "Operation failed, insufficient settings".
   * <p/>
   * The response contains a recovery URL pointing to an action bean that allows the user to recover from the error.
   * <p/>
   * The response content type is set to "application/json".
   *
   * @param recoveryBeanType the action bean class to which the user will be redirected in order to recover
   *                         from this application error.
   * @param eventName        the event name added to the recovery action bean URL. Can be null.
   * @param msgKey           the message key for which message text to retrieve.
   * @param msgArguments     the arguments included in the localized message.
   *
   * @return the {@code StreamingResolution} instance.
   */
  protected Resolution createJsonApplicationErrorResolution( final Class<? extends ActionBean> recoveryBeanType,
                                                             final String eventName, final String msgKey,
                                                             final Object... msgArguments )
  {
    // Create the recovery action bean URL which directs the user to a specified action bean, so that he/she can fix the error.
    UrlBuilder recoveryUrl = new UrlBuilder( Locale.US, recoveryBeanType, false );

    // With a null event name the URL carries no "_eventName" parameter, so the recovery bean runs
    // its default handler.
    if ( eventName != null )
    {
      // Pass the event name to the recovery action bean URL.
      recoveryUrl.addParameter( "_eventName", eventName );
    }

    JsonDataMap jsRoot = new JsonDataMap();
    jsRoot.put( "success", Boolean.FALSE );
    jsRoot.put( "errorType", AjaxActionErrorType.APPLICATION );

    List<Map<String, Object>> jsErrors = new ArrayList<>();
    JsonDataMap jsError = new JsonDataMap();
    jsError.put( "msg", getLocalizedMessage( msgKey, msgArguments ) );
    jsErrors.add( jsError );
    jsRoot.put( "errors", jsErrors );

    jsRoot.put( "recoveryUrl", getRequest().getContextPath() + recoveryUrl );

    return ( createJsonResolution( jsRoot ) );
  }

  /**
   * Creates a streaming resolution with specified object serialized into JSON.
   *
   * @param object the object to be serialized into JSON.
   *
   * @return created streaming resolution.
   */
  protected Resolution createJsonResolution( final Object object )
  {
    // Serialization happens now rather than when the resolution executes, so serializer failures
    // surface inside the event handler.
    String json = getJsonSerializer().serializeObject( object );
    if ( log.isDebugEnabled() )
      log.debug( "JSON response to {}:{}{}", WebUtils.getRelativeRequestUrl( getRequest() ), CommonConst.NL, json );

    // The encoding is set explicitly so that non-ASCII localized messages are written as UTF-8 to
    // match the JSON content type.
    StreamingResolution res = new StreamingResolution( "application/json", json );
    res.setCharacterEncoding( StandardCharsets.UTF_8.name() );
    return ( res );
  }

  /**
   * Creates a {@code StreamingResolution} object which when executed serializes (using {@code JsonSerializer})
   * the Map of the action bean's validation errors into the response stream.
   * The response content type is "application/json".
   *
   * @return a streaming resolution with the JSON representation of the validation error messages.
   */
  protected Resolution createJsonValidationErrorsResolution()
  {
    JsonDataMap json = getJsonValidationErrorsObject( getContext().getValidationErrors() );
    return ( createJsonResolution( json ) );
  }

  /**
   * Returns the name of the requesting principal. If there is no requesting principal, null is returned.
   *
   * @return the name of the requesting principal, or null, if there is no requesting principal.
   */
  protected String getCurrentPrincipalName()
  {
    HttpServletRequest request = getRequest();

    // The name is looked up in order: the container principal, then the remote user, then an HTTP
    // Basic header that is logged in through the container.
    Principal principal = request.getUserPrincipal();
    if ( principal == null )
    {
      String remoteUser = request.getRemoteUser();
      if ( remoteUser == null )
      {
        // HTTP Basic authentication data goes down to servlet as an authorization HTTP header, which must then be
        // decoded and parsed ourselves and the credentials verified by the container.
        String authorizationStr = request.getHeader( "authorization" );
        if ( authorizationStr == null )
          return ( null );

        // Servlet header lookup ignores case, but the "Basic" prefix check does not. Any other
        // scheme yields null.
        if ( authorizationStr.startsWith( "Basic" ) )
        {
          // The -1 limit keeps empty parts, so "Basic abc" gives 2 items while a doubled space
          // gives 3 and is rejected.
          String[] authorizationItems = authorizationStr.split( " ", -1 );
          if ( authorizationItems.length == 2 )
          {
            String[] userNameAndPasswordItems;
            try
            {
              String usernameAndPasswordStr = new String( BASE64Decoder.decode( authorizationItems[1] ), StandardCharsets.UTF_8 );

              // The user name ends at the first colon, and the password may hold more colons. The
              // limit keeps an empty password: "user:" gives ["user", ""].
              userNameAndPasswordItems = usernameAndPasswordStr.split( ":", 2 );
              if ( userNameAndPasswordItems.length != 2 )
                throw new ActionException( "Unexpected number of components in the decoded HTTP Basic authorization header value." );
            }
            catch ( Exception e )
            {
              // This catch also wraps the ActionException thrown just above, so decoding errors
              // and wrong part counts both surface with this message.
              throw new ActionException( "Error decoding HTTP Basic authorization header value.", e );
            }

            try
            {
              request.login( userNameAndPasswordItems[0], userNameAndPasswordItems[1] );
            }
            catch ( ServletException e )
            {
              if ( log.isDebugEnabled() )
                log.debug( "HTTP Basic authorization credentials could not be verified.", e );
              // Credentials the container rejects mean no principal; the method returns null
              // rather than throwing.
              return ( null );
            }

            Principal loggedInPrincipal = request.getUserPrincipal();
            // After login the container may expose the user through either the principal or the
            // remote user, so both are checked.
            return ( loggedInPrincipal == null ? request.getRemoteUser() : loggedInPrincipal.getName() );
          }
          else
          {
            throw new ActionException( "Unexpected number of components (" + authorizationItems.length + ") in the HTTP Basic authorization header. Expected 2 components." );
          }
        }
        else
        {
          return ( null );
        }
      }
      else
      {
        return ( remoteUser );
      }
    }
    else
    {
      return ( principal.getName() );
    }
  }

  /**
   * Returns the implementation of {@code JsonSerializer} used to serialize JSON responses.
   *
   * @param <T> implementation of {@code JsonSerializer}.
   * @return an implementation of {@code JsonSerializer}.
   */
  protected abstract <T extends JsonSerializer> T getJsonSerializer();

  /**
   * Creates a JSON data object with details about validation errors on the action bean.
   *
   * @param validationErrors the Stripes validation errors instance.
   *
   * @return A JSON data object with validation error messages.
   */
  protected JsonDataMap getJsonValidationErrorsObject( final ValidationErrors validationErrors )
  {
    JsonDataMap jsRoot = new JsonDataMap();
    jsRoot.put( "success", Boolean.FALSE );
    jsRoot.put( "errorType", AjaxActionErrorType.VALIDATION );

    List<Map<String, Object>> jsErrors = new ArrayList<>();
    Locale locale = getLocale();
    // Field and global errors are flattened into one list, ordered by the error map's iteration.
    for ( List<ValidationError> fieldErrors : validationErrors.values() )
    {
      for ( ValidationError validError : fieldErrors )
      {
        JsonDataMap jsError = new JsonDataMap();
        jsError.put( "fieldName", validError.getFieldName() );
        jsError.put( "fieldValue", validError.getFieldValue() );
        try
        {
          // When no bundle entry resolves, a scoped error's message falls back to the key
          // "<beanclass>.<fieldName>.<key>", for example "a.b.FooAction.name.required".
          jsError.put( "msg", validError.getMessage( locale ) );
        }
        catch ( MissingResourceException e )
        {
          // A plain localizable error has no bean or field scope, so its own key stands in for the
          // message.
          if ( !( validError instanceof ScopedLocalizableError ) )
          {
            jsError.put( "msg", ( (LocalizableError) validError ).getMessageKey() );
            jsErrors.add( jsError );
            continue;
          }

          // Construct absolute message key for the missing resource.
          ScopedLocalizableError scopedValidError = (ScopedLocalizableError) validError;
          StringBuilder msg = new StringBuilder( scopedValidError.getBeanclass().getName() )
              .append( '.' ).append( scopedValidError.getFieldName() ).append( '.' )
              .append( scopedValidError.getKey() );
          jsError.put( "msg", msg.toString() );
        }

        jsErrors.add( jsError );
      }
    }

    jsRoot.put( "errors", jsErrors );
    jsRoot.put( "source", getClass().getName() );
    return ( jsRoot );
  }
}
