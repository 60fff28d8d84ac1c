package com.selnotec.common.web.stripes.type;

/**
 * A request parameter whose clear text travels encrypted; Stripes converts and formats it through the
 * {@code requestParamEncryptor} Spring bean.
 */
public class EncryptedRequestParam
{
  private final String value;

  public EncryptedRequestParam( String clearText )
  {
    this.value = clearText;
  }

  /**
   * @return the clear text
   */
  public String getValue()
  {
    return value;
  }

  @Override
  public String toString()
  {
    return value;
  }
}
