package com.selnotec.common.web.filter.headers.expression;

import java.util.List;

/**
 * Represents an HTTP header value that contains value expressions.
 *
 * @see ValueExpression
 */
public class HeaderExpressions
{
  private List<ValueExpression> expressions;


  /**
   * A null value yields no expressions, so evaluate returns an empty string.
   */
  public HeaderExpressions( String value )
    throws InvalidValueExpressionException
  {
    this.expressions = ValueExpressionParser.parse( value );
  }


  /**
   * Evaluates the value expressions to a String value.
   *
   * @return the String value.
   */
  public String evaluate()
  {
    StringBuilder sb = new StringBuilder();
    for ( ValueExpression macro : expressions )
    {
      sb.append( macro.evaluate() );
    }

    return sb.toString();
  }


  /**
   * Rebuilds the configured source text, not the evaluated value.
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();

    for ( ValueExpression macro : expressions )
      sb.append( macro.toString() );

    return sb.toString();
  }
}
