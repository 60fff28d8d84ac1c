package com.selnotec.common.jasperreports;

import net.sf.jasperreports.engine.JRScriptletException;

/**
 * A report's scriptlet, as an application writes one.
 */
public class GreetingScriptlet extends AbstractScriptlet
{
  public String greeting()
    throws JRScriptletException
  {
    return i18n( "greeting" ) + " " + getLocale() + " " + getTimeZone().getID() + " " + i18n( "no.such.key" );
  }
}
