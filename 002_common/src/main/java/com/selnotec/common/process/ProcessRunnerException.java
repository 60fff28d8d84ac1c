package com.selnotec.common.process;

import com.selnotec.common.ex.BaseException;

/**
 * Thrown when {@link ProcessRunner} cannot run a process.
 */
public class ProcessRunnerException
  extends BaseException
{
  public ProcessRunnerException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
