package com.selnotec.common.web.stripes.msg;

import com.selnotec.common.text.StringUtils;
import com.selnotec.common.web.stripes.StripesUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.action.Message;
import net.sourceforge.stripes.controller.FlashScope;
import net.sourceforge.stripes.validation.ValidationError;
import net.sourceforge.stripes.validation.ValidationErrors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to easily add application messages (info, warning and error) to
 * the HTTP request.
 * <p/>
 * A message added to the request using this utility class is of
 * type {@link net.sourceforge.stripes.action.Message} and
 * is added to the flash scope. The flash scope relies on session but
 * that allows us to redirect to a new page (URL) and have messages
 * still available (the same another is simply forwarded to a JSP page).
 */
public final class MessagesUtils
{
  private static final Logger log = LoggerFactory.getLogger( MessagesUtils.class );

  /**
   * Only static helpers; the class is never instantiated.
   */
  private MessagesUtils()
  {

  }

  /**
   * Add localized error.
   * @param req the HTTP servlet request.
   * @param key the message key that is found in the localization bundle.
   * @param args the localization bundle message arguments, if any.
   */
  public static void addLocalizedAppError( HttpServletRequest req, String key, Object... args )
  {
    // The guard skips building the argument dump when debug logging is off.
    if ( log.isDebugEnabled() )
    {
      log.debug( "Adding localized error message, key={}, arguments={}", key, StringUtils.dump( args ) );
    }

    addMessage( req, MessageConst.REQATTR_ERROR_MESSAGES, new MyLocalizableError( key, args) );
  }

  /**
   * Add localized info.
   * @param req the HTTP servlet request.
   * @param key the message key that is found in the localization bundle.
   * @param args the localization bundle message arguments, if any.
   */
  public static void addLocalizedAppInfo( HttpServletRequest req, String key, Object... args )
  {
    if ( log.isDebugEnabled() )
    {
      log.debug( "Adding localized info message, key={}, arguments={}", key, StringUtils.dump( args ) );
    }

    addMessage( req, MessageConst.REQATTR_INFO_MESSAGES, new MyLocalizableInfo( key, args) );
  }

  /**
   * Add localized warning.
   * @param req the HTTP servlet request.
   * @param key the message key that is found in the localization bundle.
   * @param args the localization bundle message arguments, if any.
   */
  public static void addLocalizedAppWarning(HttpServletRequest req, String key, Object... args )
  {
    if ( log.isDebugEnabled() )
    {
      log.debug( "Adding localized warning message, key={}, arguments={}", key, StringUtils.dump( args ) );
    }

    addMessage( req, MessageConst.REQATTR_WARNING_MESSAGES, new MyLocalizableWarning( key, args) );
  }

  /**
   * Adds (chains) the application message to FlashScope for the given key.
   *
   * @param req       the HTTP servlet request.
   * @param reqAttrKey add message to request attribute for the given key.
   * @param msg       the application message to add to the request/session.
   */
  private static void addMessage( HttpServletRequest req, String reqAttrKey, Message msg )
  {
    // A list already stored under this key on the request is extended, so several messages added
    // in one request chain together. When there is no list yet, a new one is started.
    List<Message> messages = ( List<Message>) req.getAttribute( reqAttrKey );
    if ( messages == null )
    {
      messages = new ArrayList<>();
    }
    // The list is changed in place, so any other holder of this list sees the new message too.
    messages.add( msg );

    // True creates the flash scope if it does not exist. Flash scope values survive a redirect,
    // which lets MessagesTag find them on the next request.
    FlashScope flashScope = FlashScope.getCurrent( req, true );
    flashScope.put( reqAttrKey, messages );
  }

  /**
   * Add simple (non-localized) error.
   * @param req the HTTP servlet request.
   * @param msg the message.
   * @param args the arguments, if any.
   */
  public static void addSimpleAppError( HttpServletRequest req, String msg, Object... args )
  {
    if ( log.isDebugEnabled() )
    {
      log.debug( "Adding simple error message, msg={}, arguments={}", msg, StringUtils.dump( args ) );
    }

    addMessage( req, MessageConst.REQATTR_ERROR_MESSAGES, new MySimpleError( msg, args) );
  }

  /**
   * Add simple (non-localized) info.
   * @param req the HTTP servlet request.
   * @param msg the message.
   * @param args the arguments, if any.
   */
  public static void addSimpleAppInfo( HttpServletRequest req, String msg, Object... args )
  {
    if ( log.isDebugEnabled() )
    {
      log.debug( "Adding simple info message, msg={}, arguments={}", msg, StringUtils.dump( args ) );
    }

    addMessage( req, MessageConst.REQATTR_INFO_MESSAGES, new MySimpleInfo( msg, args) );
  }

  /**
   * Add simple (non-localized) warning.
   * @param req the HTTP servlet request.
   * @param msg the message.
   * @param args the arguments, if any.
   */
  public static void addSimpleAppWarning(HttpServletRequest req, String msg, Object... args )
  {
    if ( log.isDebugEnabled() )
    {
      log.debug( "Adding simple warning message, msg={}, arguments={}", msg, StringUtils.dump( args ) );
    }

    addMessage( req, MessageConst.REQATTR_WARNING_MESSAGES, new MySimpleWarning( msg, args) );
  }

  /**
   * Return the validation errors for the request
   * @param req the HTTP servlet request.
   * @return the validation errors
   */
  public static ValidationErrors getValidationErrors( HttpServletRequest req )
  {
    ActionBean actionBean = StripesUtils.getCurrentActionBean( req );
    // Never returns null; without a current action bean an empty ValidationErrors is returned.
    return actionBean == null ? new ValidationErrors() : actionBean.getContext().getValidationErrors();
  }

  /**
   * Returns a flag indicating whether this request has application error messages.
   *
   * @param req the HTTP servlet request.
   * @return true if the HTTP request has application error messages, false otherwise.
   */
  public static boolean hasAppErrorMessages( HttpServletRequest req )
  {
    return hasAppMessages( req, MessageConst.REQATTR_ERROR_MESSAGES );
  }

  /**
   * Returns a flag indicating whether this request has application info messages.
   *
   * @param req the HTTP servlet request.
   * @return true if the HTTP request has application info messages, false otherwise.
   */
  public static boolean hasAppInfoMessages( HttpServletRequest req )
  {
    return hasAppMessages( req, MessageConst.REQATTR_INFO_MESSAGES );
  }

  /**
   * Does this request contain an info, warning or error messages in the request?
   *
   * @param req the HTTP servlet request.
   * @return true if at least one info, warning or error message is present.
   */
  public static boolean hasAppMessages( HttpServletRequest req )
  {
    // True as soon as any one kind is present; later checks are skipped.
    return hasAppInfoMessages( req ) || hasAppWarningMessages( req ) || hasAppErrorMessages( req );
  }

  /**
   * Does this request contain messages under the given request attribute key?
   *
   * @param req the HTTP request.
   * @param reqAttrKey the request attribute key to fetch messages from
   * @return true if contains messages.
   */
  private static boolean hasAppMessages( HttpServletRequest req, String reqAttrKey )
  {
    // Only the request attribute is checked. Messages held only in the session are not counted,
    // and after MessagesTag has rendered and removed the list this returns false.
    List<Message> messages = ( List<Message> ) req.getAttribute( reqAttrKey );
    return messages != null && !messages.isEmpty();
  }

  /**
   * Returns a flag indicating whether this request has application warning messages.
   *
   * @param req the HTTP servlet request.
   * @return true if the HTTP request has application warning messages, false otherwise.
   */
  public static boolean hasAppWarningMessages( HttpServletRequest req )
  {
    return hasAppMessages( req, MessageConst.REQATTR_WARNING_MESSAGES );
  }

  /**
   * Returns a flag indicating whether this request has validation errors for the specified field.
   *
   * @param req the HTTP servlet request.
   * @param fieldName the field name.
   *
   * @return true if the HTTP request has validation errors for the specified field.
   */
  public static boolean hasFieldValidationErrors( HttpServletRequest req, String fieldName )
  {
    ActionBean actionBean = StripesUtils.getCurrentActionBean( req );
    if ( actionBean == null )
    {
      return false;
    }

    ValidationErrors errors = actionBean.getContext().getValidationErrors();
    // Expects null when the field has no errors.
    List<ValidationError> fieldErrors = errors.get( fieldName );

    // Only null is tested, so a non-null empty list would still count as having errors.
    return fieldErrors != null;
  }
}
