package com.selnotec.common.web.stripes.action;

import com.selnotec.common.i18n.I18n;
import com.selnotec.common.text.StringUtils;
import com.selnotec.common.web.SessionSystemData;
import com.selnotec.common.web.WebUtils;
import com.selnotec.common.web.stripes.ResolutionHelper;
import com.selnotec.common.web.stripes.msg.MessagesUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.action.ActionBeanContext;
import net.sourceforge.stripes.action.DefaultHandler;
import net.sourceforge.stripes.action.DontValidate;
import net.sourceforge.stripes.action.HttpCache;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.controller.StripesFilter;
import net.sourceforge.stripes.validation.ScopedLocalizableError;
import net.sourceforge.stripes.validation.SimpleError;
import net.sourceforge.stripes.validation.ValidationError;
import net.sourceforge.stripes.validation.ValidationErrorHandler;
import net.sourceforge.stripes.validation.ValidationErrors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for Stripes action beans. It routes validation failures to a page, supplies a fallback
 * default event, and resolves message keys relative to the concrete subclass name. With allow =
 * false, Stripes adds no-cache headers to every response of a subclass.
 */
@HttpCache(allow = false)
public abstract class ActionBase
    implements ActionBean, ValidationErrorHandler, Serializable
{
  private static final Logger log = LoggerFactory.getLogger( ActionBase.class );

  private static final long serialVersionUID = 1L;

  /**
   * The {@code ActionBeanContext} of this {@code ActionBean}.
   */
  @SuppressWarnings( { "NonSerializableFieldInSerializableClass" } )
  protected transient ActionBeanContext actionBeanContext;

  /**
   * Get the action bean context for this action.
   */
  @Override
  public ActionBeanContext getContext()
  {
    return ( actionBeanContext );
  }

  /**
   * Set the action bean context for this action.
   *
   * @param actionBeanContext the action bean context.
   */
  @Override
  public void setContext( final ActionBeanContext actionBeanContext )
  {
    // The context field is transient, so a deserialized bean holds null here until Stripes calls
    // this setter again. Every helper below dereferences it.
    this.actionBeanContext = actionBeanContext;
  }

  /**
   * Get the locale based on the request accept language headers.
   */
  @SuppressWarnings( "unused" )
  public Locale getLocale()
  {
    return ( getContext().getLocale() );
  }

  /**
   * This method is called by the Stripes framework when validation error(s) occur while resolving the action bean
   * for the current request. If the request has a source page, null is returned so that the validation errors are
   * displayed on the source page; otherwise a system source page is forwarded to.
   *
   * @param validationErrors the list of validation errors for the current request.
   * @return the {@link net.sourceforge.stripes.action.ForwardResolution} to the system source page, or null.
   * @throws Exception if there was an error processing the request.
   */
  @Override
  public Resolution handleValidationErrors( final ValidationErrors validationErrors )
      throws Exception
  {
    // Returning null hands control back to Stripes, which by default forwards to the source page
    // so the errors can be rendered there.
    String sourcePage = getContext().getSourcePage();
    // Perform a JSP forward to the source page, so that the validation error messages can displayed
    if ( sourcePage != null )
    {
      return ( null );
    }
    else
    {
      // Without a source page Stripes has nowhere to send the errors, so this fixed page is used
      // instead. That JSP must exist in the web application.
      sourcePage = "/WEB-INF/jsp/system/no_source_page.jsp";
      if ( log.isWarnEnabled() )
        log.warn( "No source page available for current request: {} and action bean: {}. Using system source page: {}",
                  getRequest().getRequestURI(), getClass().getName(), sourcePage );
      return ( getResolutionHelper().forward( sourcePage ) );
    }
  }

  /**
   * Default event handler, invoked when an action bean does not provide its own default event handler method.
   */
  @SuppressWarnings( { "unused" } )
  @DefaultHandler
  @DontValidate
  public Resolution onDefault0()
  {
    if ( log.isWarnEnabled() )
      log.warn( "Default event handler in: {} invoked. Action bean class: {} should probably implement a default handler.",
                ActionBase.class.getName(), getClass().getName() );
    // The annotations let a request that names no event reach this method without running
    // validation. The response is the not-found error page.
    return ( getResolutionHelper().errorPageNotFound() );
  }

  /**
   * Adds an application error message.
   *
   * @param relativeKey  the localized message bundle key of the message, relative to this action class to be added to the HTTP request.
   * @param msgArguments optional message arguments.
   */
  protected void addLocalizedAppError( final String relativeKey, final Object... msgArguments )
  {
    // Unless the key starts with "@.", it becomes "<subclass class name>.<relativeKey>". For
    // example, "saved" in a.b.FooAction becomes "a.b.FooAction.saved".
    String absoluteKey = createAbsoluteMessageKey( relativeKey );
    MessagesUtils.addLocalizedAppError( getRequest(), absoluteKey, msgArguments );
  }

  /**
   * Adds an application info message.
   *
   * @param relativeKey  the localized message bundle key of the message, relative to this action class to be added to the HTTP request.
   * @param msgArguments optional message arguments.
   */
  protected void addLocalizedAppInfo( final String relativeKey, final Object... msgArguments )
  {
    String absoluteKey = createAbsoluteMessageKey( relativeKey );
    MessagesUtils.addLocalizedAppInfo( getRequest(), absoluteKey, msgArguments );
  }

  /**
   * Adds an application warning message.
   *
   * @param relativeKey  the localized message bundle key of the message, relative to this action class to be added to the HTTP request.
   * @param msgArguments optional message arguments.
   */
  protected void addLocalizedAppWarning( final String relativeKey, final Object... msgArguments )
  {
    String absoluteKey = createAbsoluteMessageKey( relativeKey );
    MessagesUtils.addLocalizedAppWarning( getRequest(), absoluteKey, msgArguments );
  }

  /**
   * Registers a new localized field validation error message.
   *
   * @param fieldName    the name of the action bean field for which to report the error.
   * @param msgKey       the localized message key.
   * @param msgArguments optional message arguments.
   */
  protected void addLocalizedFieldValidationError( final String fieldName, final String msgKey, final Object... msgArguments )
  {
    if ( log.isDebugEnabled() )
      log.debug( "Adding localized field validation error message, field={}, key={}, arguments={}",
                 fieldName, msgKey, StringUtils.dump( msgArguments ) );

    // Setting the bean class makes Stripes try keys prefixed with the concrete subclass name
    // before it falls back to the "validation.field" scope.
    ScopedLocalizableError localizableError = new ScopedLocalizableError( "validation.field", msgKey, msgArguments );
    // Scope the error to this action bean class.
    localizableError.setBeanclass( getClass() );
    getContext().getValidationErrors().add( fieldName, localizableError );
  }

  /**
   * Registers a new localized global validation error message.
   *
   * @param msgKey       the localized message key.
   * @param msgArguments optional message arguments.
   */
  protected void addLocalizedValidationError( final String msgKey, final Object... msgArguments )
  {
    if ( log.isDebugEnabled() )
      log.debug( "Adding localized global validation error message, key={}, arguments={}",
                 msgKey, StringUtils.dump( msgArguments ) );

    // Global errors have no field name, so lookup uses the subclass name and then the
    // "validation.global" scope.
    ScopedLocalizableError localizableError = new ScopedLocalizableError( "validation.global", msgKey, msgArguments );
    // Scope the error to this action bean class.
    localizableError.setBeanclass( getClass() );
    getContext().getValidationErrors().addGlobalError( localizableError );
  }

  /**
   * Adds a simple application error message.
   *
   * @param msg          a property file message template.
   * @param msgArguments optional message arguments.
   */
  protected void addSimpleAppError( final String msg, final Object... msgArguments )
  {
    MessagesUtils.addSimpleAppError( getRequest(), msg, msgArguments );
  }

  /**
   * Adds a simple application info message.
   *
   * @param msg          a property file message template.
   * @param msgArguments optional message arguments.
   */
  protected void addSimpleAppInfo( final String msg, final Object... msgArguments )
  {
    MessagesUtils.addSimpleAppInfo( getRequest(), msg, msgArguments );
  }

  /**
   * Adds a simple application warning message.
   *
   * @param msg          a property file message template.
   * @param msgArguments optional message arguments.
   */
  protected void addSimpleAppWarning( final String msg, final Object... msgArguments )
  {
    MessagesUtils.addSimpleAppWarning( getRequest(), msg, msgArguments );
  }

  /**
   * Registers a new simple field validation error message.
   *
   * @param fieldName    the name of the action bean field for which to report the error.
   * @param msg          a property file message template.
   * @param msgArguments optional message arguments.
   */
  protected void addSimpleFieldValidationError( final String fieldName, final String msg, final Object... msgArguments )
  {
    if ( log.isDebugEnabled() )
      log.debug( "Adding simple field validation error message, field={}, msg={}, arguments={}",
                 fieldName, msg, StringUtils.dump( msgArguments ) );

    // SimpleError takes the message text itself, not a bundle key. In the Stripes template, {0} is
    // the field name, {1} the field value, and the given arguments start at {2}.
    getContext().getValidationErrors().add( fieldName, new SimpleError( msg, msgArguments ) );
  }

  /**
   * Registers a new simple global validation error message.
   *
   * @param msg          a property file message template.
   * @param msgArguments optional message arguments.
   */
  protected void addSimpleValidationError( final String msg, final Object... msgArguments )
  {
    if ( log.isDebugEnabled() )
      log.debug( "Adding simple global validation error message, msg={}, arguments={}",
                 msg, StringUtils.dump( msgArguments ) );
    getContext().getValidationErrors().addGlobalError( new SimpleError( msg, msgArguments ) );
  }

  /**
   * Marks the specified fields as failed validation, so that they can be highlighted. This is done by adding
   * an empty list of validation errors for every field that does not have any validation errors yet.
   *
   * @param fieldNames list of field names without the field path prefix.
   */
  @SuppressWarnings( { "SameParameterValue" } )
  protected void addValidationErrorHighlightingToFields( final String... fieldNames )
  {
    if ( log.isDebugEnabled() )
      log.debug( "Adding validation error hightlighting to fields: {}", StringUtils.dump( fieldNames ) );

    ValidationErrors errors = getContext().getValidationErrors();
    for ( String fieldName : fieldNames )
    {
      if ( !errors.containsKey( fieldName ) )
      {
        // An empty, modifiable list marks the field as failed without adding a message, and existing
        // errors are left untouched; a later error on the field joins that list. After this call,
        // hasValidationErrors() and hasFieldValidationErrors() both return true for these fields.
        errors.put( fieldName, new ArrayList<ValidationError>() );
      }
    }
  }

  /**
   * Constructs backend application URL.
   *
   * @return a string with the application URL.
   */
  protected String getApplicationUrl()
  {
    HttpServletRequest request = getRequest();
    // The final null argument leaves nothing after the context path. Host and port come from the
    // WebUtils helpers, not directly from the request.
    return ( WebUtils.createAbsoluteUrl( request.getScheme(), WebUtils.getVirtualHost( request ),
                                         WebUtils.getVirtualPortNumber( request ), request.getContextPath(), null ) );
  }

  /**
   * Returns an I18n instance configured with this ActionBean's locale.
   *
   * @return I18n instance configured with this ActionBean's locale.
   */
  protected I18n getI18n()
  {
    return ( new I18n( getLocale() ) );
  }

  /**
   * Gets a localized message (without any message severity prefix) from the Stripes error message resource bundle.
   *
   * @param relativeKey  the localized message bundle key of the message, relative to this action class to be added to the HTTP request.
   * @param msgArguments optional message arguments.
   *
   * @return the localized message, or the requested key if the key could not be resolved to a message template.
   */
  @SuppressWarnings( "unused" )
  protected String getLocalizedMessage( final String relativeKey, final Object... msgArguments )
  {
    String absoluteKey = createAbsoluteMessageKey( relativeKey );
    // This is the same Stripes error-message bundle that validation errors use, chosen by the
    // request locale.
    ResourceBundle bundle = StripesFilter.getConfiguration().getLocalizationBundleFactory().getErrorMessageBundle( getLocale() );
    try
    {
      String msgTemplate = bundle.getString( absoluteKey );
      return ( getI18n().formatMsg( msgTemplate, msgArguments ) );
    }
    catch ( MissingResourceException e )
    {
      if ( log.isWarnEnabled() )
        log.warn( "Missing localized message, key: {}", absoluteKey );

      // On a missing key the absolute key text itself is returned, so callers never get null and
      // the gap shows in the output.
      return ( absoluteKey );
    }
  }

  /**
   * Get the servlet path of the current request.
   **/
  protected String getOwnPath()
  {
    return ( getContext().getRequest().getServletPath() );
  }

  /**
   * Get the HttpServletRequest from the managed ActionBeanContext.
   */
  protected HttpServletRequest getRequest()
  {
    return ( getContext().getRequest() );
  }

  /**
   * Creates a new ResolutionHelper instance.
   *
   * @return a new ResolutionHelper instance.
   */
  protected ResolutionHelper getResolutionHelper()
  {
    return ( new ResolutionHelper( this ) );
  }

  /**
   * Get the HttpServletResponse from the managed ActionBeanContext.
   */
  protected HttpServletResponse getResponse()
  {
    return ( getContext().getResponse() );
  }

  /**
   * Get the HttpSession from the request managed by this ActionBeanContext.
   */
  @SuppressWarnings( { "unused" } )
  protected HttpSession getSession()
  {
    // The no-argument getSession() creates a session if the request has none.
    return ( getContext().getRequest().getSession() );
  }

  /**
   * Determines if there are any validation errors or error messages.
   *
   * @return true if there are any validation errors or error messages, false otherwise.
   */
  protected boolean hasErrors()
  {
    // Info and warning messages do not count; only validation errors and app error messages stored
    // on the request do.
    return ( hasValidationErrors() || MessagesUtils.hasAppErrorMessages( getRequest() ) );
  }

  /**
   * Determines if there are any validation errors for the specified field.
   *
   * @param fieldName field name.
   *
   * @return true if there are any validation errors for the specified field, false otherwise.
   */
  protected boolean hasFieldValidationErrors( final String fieldName )
  {
    // This is also true for a field that was only highlighted and has an empty error list.
    return ( getContext().getValidationErrors().containsKey( fieldName ) );
  }

  /**
   * Determines if there are any validation errors.
   *
   * @return true if there are any validation errors, false otherwise.
   */
  protected boolean hasValidationErrors()
  {
    // Highlighting alone makes the error map non-empty, so it counts here as well.
    return ( !getContext().getValidationErrors().isEmpty() );
  }

  /**
   * Invalidates the remote user's HTTP session and removes the JSESSIONID cookie if present in the HTTP request.
   */
  protected void invalidateSession()
  {
    HttpServletRequest request = getRequest();
    HttpServletResponse response = getResponse();

    if ( request != null )
    {
      SessionSystemData data = SessionSystemData.getData( request );
      // The session is not invalidated by this method; it only sets the flag in SessionSystemData.
      data.setInvalidateSessionFlag( true );
      if ( log.isDebugEnabled() )
        log.debug( "Requested invalidation of session: {} by setting the session invalidation flag.",
                   request.getSession().getId() );

      // Invalidate the session cookie immediately, in addition to setting the "invalidate session" flag.
      WebUtils.invalidateCookie( "JSESSIONID", request, response );
    }
  }

  /**
   * Creates an absolute message key from a relative key by prepending this action bean's class name followed by a single dot ('.').
   * <p/>
   * If the relative key starts with {@code @.}, the {@code relativeKey} is used as is without any modifications. This
   * is handy if the message key does not correspond to any action bean class.
   *
   * @param relativeKey relative message key.
   *
   * @return an absolute message key.
   */
  private String createAbsoluteMessageKey( final String relativeKey )
  {
    // A key starting with "@." is used verbatim, prefix included, so its bundle entry must start
    // with "@." too. For example, "@.ajax_action.unrecognizedEvent" is looked up as written. A
    // null key throws NullPointerException.
    if ( relativeKey.startsWith( "@." ) )
    {
      return ( relativeKey );
    }

    return ( getBaseResourceName() + '.' + relativeKey );
  }

  /**
   * Gets the this action bean's class name.
   *
   * @return this action bean's class name.
   */
  private String getBaseResourceName()
  {
    // This is the runtime class, not ActionBase. Renaming or moving a subclass therefore changes
    // every relative key it uses.
    return ( getClass().getName() );
  }
}
