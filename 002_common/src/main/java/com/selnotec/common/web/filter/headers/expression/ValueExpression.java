package com.selnotec.common.web.filter.headers.expression;

/**
 * Base class for all HTTP header value expressions.
 *
 * @see HeaderExpressions
 */
public abstract class ValueExpression
{
  private String value;


  protected ValueExpression( String value )
  {
    this.value = value;
  }


  public abstract String evaluate();


  public String getValue()
  {
    return value;
  }

  /**
   * Returns the source text, so a date macro prints as "$[now+1d]", not as a date.
   */
  @Override
  public String toString()
  {
    return value;
  }
}
