package com.selnotec.common.web.filter.headers.expression;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses HTTP header value expressions.
 *
 * header/macro syntax:
 *
 *   $[<macro>]
 *
 *   - text outside of macros is kept as a static StringValueExpression
 *   - $[<macro> without the end delimiter ] - the rest of the value is kept as static text
 *   - $[invalid_macro] - unrecognized macro, parser will fail with an exception
 */
class ValueExpressionParser
{
  // value macro start string
  protected final static String START_OF_MACRO = "$[";

  // value macro end string
  protected final static String END_OF_MACRO = "]";


  private ValueExpressionParser()
  {
  }


  /**
   * Removes the value macro start and end delimiters $[...] from the macro value.
   *
   * @param value the macro value.
   *
   * @return the macro contents, e.g. if the macro value provided was $[now], then the macro contents will be now.
   */
  public static String getMacroContents( String value )
  {
    return value.substring( START_OF_MACRO.length(), value.length() - END_OF_MACRO.length() );
  }


  /**
   * "$[]" is the shortest match; its contents are empty and are rejected as unrecognized.
   */
  private static boolean isValueMacro( String value )
  {
    return value.startsWith( START_OF_MACRO ) && value.endsWith( END_OF_MACRO );
  }


  /**
   * Parses the input value and returns a list of macros, including static text values.
   *
   * @param value the value to parse.
   *
   * @return the expressions that the input value has been split into.
   *
   * @throws InvalidValueExpressionException in case the input value contains any invalid value expressions.
   */
  public static List<ValueExpression> parse( String value )
    throws InvalidValueExpressionException
  {
    List<String> values = splitValue( value );
    return parseValues( values );
  }


  private static List<ValueExpression> parseValues( List<String> values )
    throws InvalidValueExpressionException
  {
    List<ValueExpression> valueMacros = new ArrayList<>( values.size() );

    for ( String value : values )
    {
      if ( isValueMacro( value ) )
      {
        String contents = getMacroContents( value );

        // This is a prefix match only; "$[nowx]" is routed here and rejected by the date macro's
        // own name check.
        if ( contents.startsWith( CurrentDateTimeValueExpression.NAME ) )
        {
          valueMacros.add( new CurrentDateTimeValueExpression( value ) );
        }
        else
        {
          throw new InvalidValueExpressionException( "Unrecognized macro: " + value );
        }
      }
      else
      {
        valueMacros.add( new StringValueExpression( value ) );
      }
    }

    return valueMacros;
  }


  /**
   * Recurses once per macro, appending pieces in source order. Text before a macro is added even
   * when empty, e.g. "$[now]" splits into "" and "$[now]".
   */
  private static List<String> split( String value, int startAt, List<String> splitValues )
  {
    if ( value == null || startAt >= value.length() )
    {
      return splitValues;
    }

    // index of the macro start
    int i = value.indexOf( START_OF_MACRO, startAt );

    // no macro, just plain text
    if ( i == -1 )
    {
      splitValues.add( value.substring( startAt ) );
      return splitValues;
    }

    // index of the macro end
    int j = value.indexOf( END_OF_MACRO, i );

    // unterminated macro, kept as plain text
    if (j == -1)
    {
      // No ']' follows the start, so this piece can never end with ']' and is always treated as
      // literal text when parsed.
      splitValues.add( value.substring( startAt ) );
      return splitValues;
    }

    // text before macro
    splitValues.add( value.substring( startAt, i ) );

    // macro
    String macro = value.substring( i, j + 1 );
    // The macro ends at the first ']', so "$[a$[now]" becomes the single macro "$[a$[now]" and is
    // rejected as unrecognized.
    splitValues.add( macro );

    // rest of the text
    return split( value, j + 1, splitValues );
  }


  private static List<String> splitValue( String value )
  {
    return split( value, 0, new ArrayList<>() );
  }
}
