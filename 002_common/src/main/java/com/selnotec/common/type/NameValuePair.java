package com.selnotec.common.type;

/**
 * A name with a value.
 *
 * @param <V> the value type
 */
public class NameValuePair<V>
{
  private final String name;

  private final V value;

  public NameValuePair( String name, V value )
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public V getValue()
  {
    return value;
  }
}
