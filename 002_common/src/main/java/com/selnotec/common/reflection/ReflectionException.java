/*
 * Unchecked exception carrying a message and the cause it wraps; its only constructor takes both.
 */
package com.selnotec.common.reflection;

import com.selnotec.common.ex.BaseRuntimeException;

/**
 * Unchecked exception of {@link ReflectionUtils}.
 */
public class ReflectionException
  extends BaseRuntimeException
{
  public ReflectionException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
