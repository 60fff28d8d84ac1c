package com.selnotec.common.web.filter.headers.expression;

/**
 * Default implementation of the {@link ValueExpression}.
 */
class StringValueExpression
  extends ValueExpression
{
  /**
   * Literal text around macros, returned unchanged; it may be empty when a value starts with a
   * macro.
   */
  protected StringValueExpression( String value )
  {
    super( value );
  }


  /**
   * NOP operation since the value to return is the value itself.
   *
   * @return the string literal value.
   */
  @Override
  public String evaluate()
  {
    return getValue();
  }
}
