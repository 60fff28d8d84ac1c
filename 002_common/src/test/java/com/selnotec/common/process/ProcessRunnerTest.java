/*
 * Runs a shell command through ProcessRunner with standard input and a working directory, and
 * checks its exit code, standard output and standard error separately. It then checks a program
 * given no input and a program that does not exist.
 */
package com.selnotec.common.process;

import java.io.StringReader;

import org.junit.Test;

import static org.junit.Assert.*;

public class ProcessRunnerTest
{
  /**
   * The timeout fails the test instead of letting it hang if a process never ends.
   */
  @Test( timeout = 10000 )
  public void runsAProgramWithStdinAndWorkdir()
    throws Exception
  {
    ProcessRunner runner = new ProcessRunner();
    ProcessResult result = runner.executeCommand( new String[] { "/bin/sh", "-c", "tr a-z A-Z; pwd; echo oops >&2; exit 3" },
                                                  "/tmp", new StringReader( "hello\n" ) );

    assertEquals( 3, result.getErrorCode() );
    assertEquals( "HELLO\n/tmp\n", result.getStdout() );
    assertEquals( "oops\n", result.getErrout() );

    // without an input reader, a program reading to the end of its input still ends
    assertNull( runner.executeCommand( new String[] { "cat" } ).getStdout() );
    assertThrows( ProcessRunnerException.class, () -> runner.executeCommand( new String[] { "/no/such/program" } ) );
  }
}
