/*
 * Action bean for the web application test: request parameters are bound into typed fields through
 * the application's converters, and the events store what they observe in the public fields seen
 * and mdc, which the test reads from the bean after each round trip. notify and render work as a
 * pair: messages are added in one request and shown by the tags in the next, through the flash
 * scope.
 */
package com.selnotec.common.web.stripes.convert;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.management.ObjectName;

import com.selnotec.common.TestEnums;
import com.selnotec.common.i18n.CurrencyCode;
import com.selnotec.common.json.JacksonJsonSerializer;
import com.selnotec.common.json.JsonSerializer;
import com.selnotec.common.web.stripes.StripesUtils;
import com.selnotec.common.web.stripes.action.AjaxActionBase;
import com.selnotec.common.web.stripes.i18n.FormatPriceTag;
import com.selnotec.common.web.stripes.msg.MessagesTag;
import com.selnotec.common.web.stripes.type.EncryptedRequestParam;
import net.sourceforge.stripes.action.ForwardResolution;
import net.sourceforge.stripes.action.HandlesEvent;
import net.sourceforge.stripes.action.RedirectResolution;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.UrlBinding;
import net.sourceforge.stripes.controller.FileUploadLimitExceededException;
import org.slf4j.MDC;
import org.springframework.mock.web.MockPageContext;

/**
 * An application's bean with typed parameters; its events record what they see for the test to read.
 */
@UrlBinding( "/app/App.action" )
public class AppTestAction extends AjaxActionBase
{
  private TestEnums.Level level;

  private TestEnums.Size size;

  private CurrencyCode currency;

  private URL home;

  private Locale language;

  private ObjectName mbean;

  private EncryptedRequestParam secret;

  /**
   * Result of the last event as a string: the formatted URL, the rendered tag output or the
   * pipe-joined lookups.
   */
  public String seen;

  /**
   * A copy of the logging MDC taken inside the bind event, so the test can check it after the
   * request has finished.
   */
  public Map<String, String> mdc;

  public TestEnums.Level getLevel()
  {
    return level;
  }

  public void setLevel( TestEnums.Level level )
  {
    this.level = level;
  }

  public TestEnums.Size getSize()
  {
    return size;
  }

  public void setSize( TestEnums.Size size )
  {
    this.size = size;
  }

  public CurrencyCode getCurrency()
  {
    return currency;
  }

  public void setCurrency( CurrencyCode currency )
  {
    this.currency = currency;
  }

  public URL getHome()
  {
    return home;
  }

  public void setHome( URL home )
  {
    this.home = home;
  }

  public Locale getLanguage()
  {
    return language;
  }

  public void setLanguage( Locale language )
  {
    this.language = language;
  }

  public ObjectName getMbean()
  {
    return mbean;
  }

  public void setMbean( ObjectName mbean )
  {
    this.mbean = mbean;
  }

  public EncryptedRequestParam getSecret()
  {
    return secret;
  }

  public void setSecret( EncryptedRequestParam secret )
  {
    this.secret = secret;
  }

  /** Writes the bound values back into a URL through the formatters. */
  @HandlesEvent( "bind" )
  public Resolution onBind()
  {
    // A LinkedHashMap keeps insertion order, so the query string lists the parameters in this
    // order, which the test compares character for character.
    Map<String, Object> params = new LinkedHashMap<>();
    params.put( "level", level );
    params.put( "size", size );
    params.put( "currency", currency );
    params.put( "home", home );
    params.put( "language", language );
    params.put( "mbean", mbean );
    params.put( "secret", secret );
    seen = StripesUtils.getUrlBinding( AppTestAction.class, "bind", params );
    mdc = MDC.getCopyOfContextMap();
    return new ForwardResolution( "/bound.jsp" );
  }

  @HandlesEvent( "boom" )
  public Resolution onBoom()
  {
    // On this AJAX bean the exception handler answers with a JSON error, unlike the page bean,
    // which forwards to an error page.
    throw new IllegalStateException( "boom" );
  }

  @HandlesEvent( "notify" )
  public Resolution onNotify()
  {
    addLocalizedAppInfo( "done", 3 );
    addSimpleAppWarning( "Plain <b>{0}</b>", "text" );
    // flash(this) keeps the bean and its messages for the next request; the redirect carries the
    // flash key in __fsk, which the render request must send back.
    return new RedirectResolution( AppTestAction.class, "render" ).flash( this );
  }

  /** Renders the messages tag and a price tag as a JSP of the application would. */
  @HandlesEvent( "render" )
  public Resolution onRender()
    throws Exception
  {
    // The mock page context is built without a response, so it creates its own mock response; both
    // tags write into it, and its content becomes seen.
    MockPageContext page = new MockPageContext( getContext().getServletContext(), getRequest() );
    MessagesTag messages = new MessagesTag();
    messages.setPageContext( page );
    messages.doStartTag();
    messages.doEndTag();
    FormatPriceTag price = new FormatPriceTag();
    price.setJspContext( page );
    // With the English locale, the test expects 1234.5 in EUR with two fraction digits to show as
    // 1,234.50.
    price.setAmount( 1234.5 );
    price.setCurrencyCode( CurrencyCode.EUR );
    price.setFractionDigits( 2 );
    price.doTag();
    seen = ( (org.springframework.mock.web.MockHttpServletResponse) page.getResponse() ).getContentAsString();
    return new ForwardResolution( "/rendered.jsp" );
  }

  @HandlesEvent( "messageBundle" )
  public Resolution onMessageBundle()
  {
    addSimpleValidationError( "Check the form." );
    addSimpleFieldValidationError( "name", "Name is missing." );
    // Six parts are joined by '|': whether the current bean is this one, the greeting, the locale,
    // the request encoding, the text for a key the bundle lacks, and the dumped errors last,
    // because the test takes everything after the final '|' as the error list.
    seen = ( StripesUtils.getCurrentActionBean( getRequest() ) == this ) + "|" + getLocalizedMessage( "greeting", "Ann" ) + "|" + getLocale() + "|" + getRequest().getCharacterEncoding() + "|"
           + getLocalizedMessage( "missing" ) + "|" + StripesUtils.dumpValidationErrors( getContext().getValidationErrors(), getLocale() );
    return new ForwardResolution( "/bundle.jsp" );
  }

  @Override
  @SuppressWarnings( "unchecked" )
  protected <T extends JsonSerializer> T getJsonSerializer()
  {
    // T is picked by the caller, hence the unchecked cast; a new Jackson serializer is made on
    // each call.
    return (T) new JacksonJsonSerializer();
  }
}
