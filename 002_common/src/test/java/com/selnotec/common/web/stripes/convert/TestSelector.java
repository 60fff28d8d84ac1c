/*
 * Implements both the locale choice and the encoding choice, so one object can serve both selector
 * bean names set in the test's configuration.
 */
package com.selnotec.common.web.stripes.convert;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import com.selnotec.common.web.stripes.i18n.IRequestEncodingSelector;
import com.selnotec.common.web.stripes.i18n.IRequestLocaleSelector;

/**
 * The application's choice of locale (the {@code lang} parameter, German by default) and encoding.
 */
public class TestSelector implements IRequestLocaleSelector, IRequestEncodingSelector
{
  @Override
  public Locale getLocaleForRequest( HttpServletRequest req )
  {
    String lang = req.getParameter( "lang" );
    // The parameter is used as the language alone; with no parameter, German is the default.
    return lang != null ? new Locale( lang ) : Locale.GERMAN;
  }

  @Override
  public List<Locale> getSupportedLocales()
  {
    return Arrays.asList( Locale.GERMAN, Locale.ENGLISH );
  }

  @Override
  public String getEncodingForRequest( HttpServletRequest req, Locale locale )
  {
    // German requests use ISO-8859-1 and all others UTF-8, as the locale test expects.
    return Locale.GERMAN.equals( locale ) ? "ISO-8859-1" : "UTF-8";
  }
}
