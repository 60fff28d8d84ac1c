package com.selnotec.common.text;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces {@code ${name}} macros in a template with their values.
 */
public class MacroExpander
{
  private static final Pattern MACRO = Pattern.compile( "\\$\\{([^}]+)\\}" );

  private final Map<String, String> macros;

  /**
   * Constructor.
   *
   * @param macros the macro values by name
   */
  public MacroExpander( Map<String, String> macros )
  {
    this.macros = macros;
  }

  /**
   * Returns the template with each known macro replaced by its value; unknown macros stay as they are.
   */
  public String expandMacros( String template )
  {
    Matcher matcher = MACRO.matcher( template );
    StringBuffer sb = new StringBuffer();
    while ( matcher.find() )
    {
      String value = macros.get( matcher.group( 1 ) );
      matcher.appendReplacement( sb, Matcher.quoteReplacement( value != null ? value : matcher.group() ) );
    }
    matcher.appendTail( sb );
    return sb.toString();
  }
}
