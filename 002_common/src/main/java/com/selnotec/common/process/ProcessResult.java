/*
 * Holds the outcome of one external program run: its exit code plus the text read from its
 * standard output and error output, either of which may be null. Setters let each value be
 * replaced after construction, and toString joins all three.
 */
package com.selnotec.common.process;

/**
 * External OS process execution result.
 *
 *
 */
public class ProcessResult
{
  private int errorCode = -1;
  private String stdOut;
  private String errOut;

  public ProcessResult(int ec, String out, String err)
  {
    this.errorCode = ec;
    this.stdOut = out;
    this.errOut = err;
  }

  public int getErrorCode()
  {
    return errorCode;
  }

  public void setErrorCode(int errorCode)
  {
    this.errorCode = errorCode;
  }

  public String getErrout()
  {
    return errOut;
  }

  public void setErrout(String errOut)
  {
    this.errOut = errOut;
  }

  public String getStdout()
  {
    return stdOut;
  }

  public void setStdout(String stdOut)
  {
    this.stdOut = stdOut;
  }

  /**
   * @return a string representation of this object instance;
   *         useful for debugging purposes.
   */
  @Override
  public String toString()
  {
    // With code 0, stdout "ok" and no error output, this yields ProcessResult's class name
    // followed by [error code=0, stdout=ok, errout=null].
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getName());
    sb.append("[");
    sb.append("error code=").append(errorCode);
    sb.append(", stdout=").append(stdOut);
    sb.append(", errout=").append(errOut);
    sb.append("]");
    return sb.toString();
  }
}
