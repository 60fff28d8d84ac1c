package com.selnotec.common.web.stripes.msg;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import net.sourceforge.stripes.action.Message;
import net.sourceforge.stripes.controller.StripesFilter;
import net.sourceforge.stripes.tag.HtmlTagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enhances the standard Stripes 1.5 messages tag by adding info
 * messages (warning and info) apart from the validation error messages.
 *
 * Header/footer/message texts are resolved using the message bundle at doEndTag() time.
 */
public class MessagesTag extends HtmlTagSupport
{
  private static final Logger log = LoggerFactory.getLogger( MessagesTag.class );

  public static final String DEFAULT_ERRORS_HEADER = "<ul class=\"errors\">";
  public static final String DEFAULT_FOOTER = "</ul>";
  public static final String DEFAULT_INFOS_HEADER = "<ul class=\"infos\">";
  public static final String DEFAULT_WARNINGS_HEADER = "<ul class=\"warnings\">";

  private static final String ERRORS_BUNDLE_SUBKEY = "errors";
  private static final String INFOS_BUNDLE_SUBKEY = "infos";
  private static final String WARNINGS_BUNDLE_SUBKEY = "warnings";

  /**
   * @see HtmlTagSupport#doEndTag()
   */
  @Override
  public int doEndTag()
    throws JspException
  {
    try
    {
      // Errors, then warnings, then infos: this order is the order they appear on the page.
      List<Message> messages = getErrorMessages();
      processMessages( messages, ERRORS_BUNDLE_SUBKEY );

      messages = getWarningMessages();
      processMessages( messages, WARNINGS_BUNDLE_SUBKEY );

      messages = getInfoMessages();
      processMessages( messages, INFOS_BUNDLE_SUBKEY );

      return EVAL_PAGE;
    }
    catch ( IOException e )
    {
      throw new JspException( "IOException encountered while writing messages tag to the JspWriter.", e );
    }
  }

  /**
   * @see HtmlTagSupport#doStartTag()
   */
  @Override
  public int doStartTag() throws JspException
  {
    // The tag has no body; all output is written in doEndTag.
    return SKIP_BODY;
  }

  /**
   * Return a list of error messages from request attribute
   * @return a list of messages or null
   */
  protected List<Message> getErrorMessages()
  {
    return getMessages( MessageConst.REQATTR_ERROR_MESSAGES );
  }

  /**
   * Return a list of info messages from request attribute
   * @return a list of messages or null
   */
  protected List<Message> getInfoMessages()
  {
    return getMessages( MessageConst.REQATTR_INFO_MESSAGES );
  }

  /**
   * Returns a list of messages from request attribute
   * @param key key value used to retrieve the messages from the request
   * @return a list of messages or null
   */
  protected List<Message> getMessages( String key )
  {
    HttpServletRequest request = (HttpServletRequest) getPageContext().getRequest();
    List<Message> messages = (List<Message>) request.getAttribute( key );

    // The request attribute wins. The session is checked only when the request has none.
    if ( messages == null )
    {
      // retrieve messages from session and remove
      messages = (List<Message>) request.getSession().getAttribute( key );
      request.getSession().removeAttribute( key );
    }
    else
    {
      // The request may also hold a session copy under the same key; only the request attribute is
      // removed here.
      request.removeAttribute( key );
    }

    return messages;
  }

  /**
   * Return a list of warning messages from request attribute
   * @return a list of messages or null
   */
  protected List<Message> getWarningMessages()
  {
    return getMessages( MessageConst.REQATTR_WARNING_MESSAGES );
  }

  /**
   * Write out some messages
   * @param messages the messages
   * @param bundleSubkey the subkey to use for looking up in the resource bundle
   */
  protected void processMessages( List<Message> messages, String bundleSubkey ) throws IOException
  {
    // A null or empty list writes nothing, not even the header and footer.
    if ( messages != null && !messages.isEmpty() )
    {
      JspWriter writer = getPageContext().getOut();
      Locale locale = ((HttpServletRequest) getPageContext().getRequest()).getLocale();

      ResourceBundle tagMessagesBundle = StripesFilter.getConfiguration().getLocalizationBundleFactory().getErrorMessageBundle( locale );

      // try to get resource bundle values
      String header = null;
      // For the errors subkey this gives "tag_messages.errors.header". The footer and the text
      // before and after each message are read the same way.
      String key = "tag_messages." + bundleSubkey + ".header";
      try
      {
        header = tagMessagesBundle.getString( key );
      }
      catch ( MissingResourceException mre )
      {
        log.warn( "Missing resource: " + key );
        // Any subkey other than errors or warnings falls back to the infos header.
        if ( ERRORS_BUNDLE_SUBKEY.equals( bundleSubkey ) )
          header = DEFAULT_ERRORS_HEADER;
        else if ( WARNINGS_BUNDLE_SUBKEY.equals( bundleSubkey ) )
          header = DEFAULT_WARNINGS_HEADER;
        else
          header = DEFAULT_INFOS_HEADER;
      }

      String footer = null;
      key = "tag_messages." + bundleSubkey + ".footer";
      try
      {
        footer = tagMessagesBundle.getString( key);
      }
      catch ( MissingResourceException mre )
      {
        log.warn( "Missing resource: " + key );
        footer = DEFAULT_FOOTER;
      }

      String beforeMessage = null;
      key = "tag_messages." + bundleSubkey + ".beforeMessage";
      try
      {
        beforeMessage = tagMessagesBundle.getString( key );
      }
      catch ( MissingResourceException mre )
      {
        log.warn( "Missing resource: " + key );
        beforeMessage = "<li>";
      }

      String afterMessage = null;
      key = "tag_messages." + bundleSubkey + ".afterMessage";
      try
      {
        afterMessage = tagMessagesBundle.getString( key );
      }
      catch ( MissingResourceException mre )
      {
        log.warn( "Missing resource: " + key );
        afterMessage = "</li>";
      }

      // Bundle values and message texts are written as they are, as HTML, with no escaping.
      writer.write( header );
      for ( Message message : messages )
      {
        writer.write( beforeMessage );
        writer.write( message.getMessage( locale ) );
        writer.write( afterMessage );
      }
      writer.write( footer );
    }
  }
}
