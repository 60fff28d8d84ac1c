package com.selnotec.common.spring;

import com.selnotec.common.ex.BaseRuntimeException;

/**
 * Indicates an error occurred during execution of {@code InitializingBean}'s {@code afterPropertiesSet()} or custom {@code init-method}.
 *
 */
public class BeanInitializationRTException
  extends BaseRuntimeException
{
  /**
   * Creates a new instance.
   */
  public BeanInitializationRTException()
  {
  }

  /**
   * Creates a new instance with the specified detailed error message.
   *
   * @param message the detailed error message.
   */
  public BeanInitializationRTException(String message)
  {
    super(message);
  }

  /**
   * Creates a new instance with the specified detailed error message and a cause.
   *
   * @param message the detailed error message.
   * @param cause   the root cause.
   */
  public BeanInitializationRTException(String message, Throwable cause)
  {
    // Pass the underlying failure as the cause instead of copying only its message into a new one,
    // so the original exception stays attached.
    super(message, cause);
  }

  /**
   * Creates a new instance with the specified cause.
   *
   * @param cause the cause
   */
  public BeanInitializationRTException(Throwable cause)
  {
    super(cause);
  }
}
