package com.selnotec.common.config;

/**
 * <p>This is a generic runtime {@code Configuration} exception which is thrown
 * by the {@code Configuration} objects when an error occurs.</p>
 *
 */
public class ConfigurationRTException extends RuntimeException
{
  /**
   * The exception is unchecked, so the configuration getters can throw it without a throws clause.
   * The cause-taking constructors keep the underlying parse or I/O error.
   */
  public ConfigurationRTException()
  {
  }

  public ConfigurationRTException(String message)
  {
    super(message);
  }

  public ConfigurationRTException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public ConfigurationRTException(Throwable cause)
  {
    super(cause);
  }
}
