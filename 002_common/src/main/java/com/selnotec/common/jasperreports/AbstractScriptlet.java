package com.selnotec.common.jasperreports;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRScriptletException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base scriptlet implementation. Use this base class to develop custom scriptlets for
 * JasperReports Library.
 * <br><br>
 * This scriptlet class expects the following parameters to be passed to the {@link net.sf.jasperreports.engine.JasperFillManager}
 * when filling reports:
 *
 * <table>
 *   <tr><th>parameter name</th><th>parameter type</th><th>notes</th></tr>
 *   <tr><td><code>REPORT_DATA_SOURCE</code></td><td>{@link JRDataSource}</td><td>report data source.</td></tr>
 *   <tr><td><code>REPORT_LOCALE</code></td><td>{@link Locale}</td><td>report locale.</td></tr>
 *   <tr><td><code>REPORT_TIME_ZONE</code></td><td>{@link TimeZone}</td><td>report time zone.</td></tr>
 *   <tr><td><code>REPORT_RESOURCE_BUNDLE</code></td><td>{@link ResourceBundle}</td><td>report resource bundle.</td></tr>
 * </table>
 *
 */
public abstract class AbstractScriptlet extends JRDefaultScriptlet implements Serializable
{
  private static final Logger log = LoggerFactory.getLogger(AbstractScriptlet.class);


  /**
   * Returns the data source associated with the report. This method uses the <code>REPORT_DATA_SOURCE</code>
   * built-in parameter of this scriptlet as its data source.
   *
   * @return data source of the report.
   *
   * @throws JRScriptletException
   */
  protected final JRDataSource getDataSource() throws JRScriptletException {
    // Each getter casts its built-in parameter. A value of another type fails with
    // ClassCastException.
    return (JRDataSource)getParameterValue(JRParameter.REPORT_DATA_SOURCE);
  }

  /**
   * Returns the locale of the report.
   *
   * @return locale of the report.
   *
   * @throws JRScriptletException
   */
  protected final Locale getLocale()
      throws JRScriptletException
  {
    return (Locale) getParameterValue( JRParameter.REPORT_LOCALE );
  }

  /**
   * Returns the resource bundle of the report.
   *
   * @return resource bundle of the report.
   *
   * @throws JRScriptletException
   */
  protected final ResourceBundle getResourceBundle()
      throws JRScriptletException
  {
    return (ResourceBundle) getParameterValue( JRParameter.REPORT_RESOURCE_BUNDLE );
  }

  /**
   * Returns the time zone of the report.
   *
   * @return time zone of the report.
   *
   * @throws JRScriptletException
   */
  protected final TimeZone getTimeZone()
      throws JRScriptletException
  {
    // The returned zone is the one passed to the fill, not the JVM default.
    return (TimeZone) getParameterValue( JRParameter.REPORT_TIME_ZONE );
  }

  /**
   * Looks up the text associated with the specified key in the report resource bundle. If the resource bundle
   * contains no mapping for the specified key, the key is returned (i.e. no exception is thrown).
   *
   * @param key the key.
   *
   * @return the text associated with the specified key in the report resource bundle.
   *
   * @throws JRScriptletException
   */
  protected final String i18n( String key )
      throws JRScriptletException
  {
    // The resource bundle parameter must be set. A null bundle fails on the lookup below.
    ResourceBundle bundle = getResourceBundle();

    try
    {
      return bundle.getString( key );
    }
    catch ( MissingResourceException e )
    {
      // A missing key is returned unchanged, so "report.title" shows as "report.title". Absent
      // translations then appear in the output instead of failing the fill.
      return key;
    }
  }

}
