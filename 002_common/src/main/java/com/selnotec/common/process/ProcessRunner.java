package com.selnotec.common.process;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for executing OS processes (programs) and redirecting their standard
 * input, standard output and error output.
 *
 *
 */
public class ProcessRunner {
  private static final Logger log = LoggerFactory.getLogger(ProcessRunner.class);

  /**
   * Chunk size in chars for both the stdin pump and the output reader threads.
   */
  private static final int BUFFER_SIZE = 256;

  /**
   * Formats the specified command array into a human-readable
   * string.
   *
   * @param cmdArray the command array to format.
   *
   * @return the command array as a human-readable string.
   */
  public static String formatCmdArray(String[] cmdArray) {
    // Arguments are joined with single spaces and not quoted, so the result is for messages only
    // and cannot be split back reliably. An empty array gives an empty string.
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < cmdArray.length; i++) {
      sb.append(cmdArray[i]);
      if (i < cmdArray.length - 1) {
        sb.append(' ');
      }
    }

    return sb.toString();
  }

  /**
   * Executes a program, waits for its completion and reads data from its standard
   * output and error output.
   *
   * <p>This method is equivalent to
   * <code>executeCommand(cmdArray, null, null)</code>.
   *
   * @param cmdArray a command array containing program command with all its
   *                 arguments; the first element must be a path to
   *                 the program executable. Consult the {@link Runtime#exec(String[])}
   *                 method for more details.
   *
   * @return a {@link ProcessResult} object containing all the data received from the program
   *         standard output and error output. This object also contains the program
   *         <em>error code</em> that some programs use to report success/failure.
   *
   * @exception ProcessRunnerException thrown if an error occurred while running the command.
   */
  public ProcessResult executeCommand(String[] cmdArray) throws ProcessRunnerException {
    return executeCommand(cmdArray, null, null);
  }

  /**
   * Executes a program, writes any required data to its standard input,
   * waits for its completion and reads data from its standard output
   * and error output.
   *
   * <p>This method is equivalent to
   * <code>executeCommand(cmdArray, null, stdr)</code>.
   *
   * @param cmdArray a command array containing program command with all its
   *                 arguments; the first element must be a path to
   *                 the program executable. Consult the {@link Runtime#exec(String[])}
   *                 method for more details.
   *
   * @param stdr     a reader used for reading data sent to the program standard input;
   *                 if null, no data is sent to the program.
   *
   * @return a {@link ProcessResult} object containing all the data received from the program
   *         standard output and error output. This object also contains the program
   *         <em>error code</em> that some programs use to report success/failure.
   *
   * @throws ProcessRunnerException thrown if an error occurred while running the command.
   */
  public ProcessResult executeCommand(String[] cmdArray, Reader stdr) throws ProcessRunnerException {
    return executeCommand(cmdArray, null, stdr);
  }

  /**
   * Executes a program, waits for its completion and reads data from its standard
   * output and error output.
   *
   * <p>This method is equivalent to
   * <code>executeCommand(cmdArray, workdir, null)</code>.
   *
   * @param cmdArray a command array containing program command with all its
   *                 arguments; the first element must be a path to
   *                 the program executable. Consult the {@link Runtime#exec(String[])}
   *                 method for more details.
   *
   * @param workdir  a working directory used when executing the command; if null, the default
   *                 working directory (current working directory) will be used.
   *
   * @return a {@link ProcessResult} object containing all the data received from the program
   *         standard output and error output. This object also contains the program
   *         <em>error code</em> that some programs use to report success/failure.
   *
   * @throws ProcessRunnerException thrown if an error occurred while running the command.
   */
  public ProcessResult executeCommand(String[] cmdArray, String workdir) throws ProcessRunnerException {
    return executeCommand(cmdArray, workdir, null);
  }

  /**
   * Executes a program, writes any required data to its standard input,
   * waits for its completion and reads data from its standard output
   * and error output.
   *
   *
   * @param cmdArray a command array containing program command with all its
   *                 arguments; the first element must be a path to
   *                 the program executable. Consult the {@link Runtime#exec(String[])}
   *                 method for more details.
   *
   * @param workdir  a working directory used when executing the command; if null, the default
   *                 working directory (current working directory) will be used.
   *
   * @param stdr     a reader used for reading data sent to the program standard input;
   *                 if null, no data is sent to the program.
   *
   * @return a {@link ProcessResult} object containing all the data received from the program
   *         standard output and error output. This object also contains the program
   *         <em>error code</em> that some programs use to report success/failure.
   *
   * @throws ProcessRunnerException thrown if an error occurred while running the command.
   */
  public ProcessResult executeCommand(String[] cmdArray, String workdir, Reader stdr)
      throws ProcessRunnerException {
    Process proc = null;
    try {
      // A null environment makes the child inherit this JVM's environment. A null workdir uses the
      // JVM's current directory.
      proc = workdir != null
          ? Runtime.getRuntime().exec(cmdArray, null, new File(workdir))
          : Runtime.getRuntime().exec(cmdArray, null, null);

      // pump the program standard input pipe, if required
      Writer stdIn = null;
      DataPumpThread stdInThread = null;
      if (stdr != null) {
        // Both the stdin writer and the output readers use the platform default charset.
        stdIn = new OutputStreamWriter(proc.getOutputStream());
        stdInThread = new DataPumpThread("stdin", stdr, stdIn);
        stdInThread.start();
      } else {
        // no data is sent, so the child sees end of input at once
        proc.getOutputStream().close();
      }

      // read the program standard output pipe
      Reader stdOut = new InputStreamReader(proc.getInputStream());
      DataReaderThread stdOutThread = new DataReaderThread("stdout", stdOut);
      stdOutThread.start();

      // read the program error output pipe
      Reader errOut = new InputStreamReader(proc.getErrorStream());
      DataReaderThread errOutThread = new DataReaderThread("stderr", errOut);
      errOutThread.start();

      // wait for the standard input pipe thread to die, if required
      if (stdIn != null) {
        // stdin is closed only after the pump has copied everything. The child then sees end of
        // input, which a program reading to EOF needs before it can exit. This must come before
        // waitFor.
        stdInThread.join();
        stdIn.close();
      }

      // wait for the process to complete
      int ec = proc.waitFor();

      // wait for the standard output and error output data reader threads to die
      stdOutThread.join();
      // The reader threads are joined after waitFor so that any output still buffered in the pipes
      // has been appended before getData is read. Calling getData before join would race with the
      // threads.
      errOutThread.join();

      // Closing before the joins could cut off output that has not been read yet.
      stdOut.close();
      errOut.close();

      // A stream that produced no characters yields null here, not "".
      return new ProcessResult(ec, stdOutThread.getData(), errOutThread.getData());
    } catch (InterruptedException | IOException e) {
      // Interruption while joining or waiting and I/O failure at start or at closing stdin both
      // surface as ProcessRunnerException naming the joined command. A started child is destroyed,
      // which also closes its pipes.
      if (proc != null) {
        proc.destroy();
      }
      throw new ProcessRunnerException("Error running command '" + formatCmdArray(cmdArray) + "'.", e);
    }
  }

  /**
   * Dedicated thread for pumping the data from the source reader
   * to the destination writer.
   *
   *
   */
  private static final class DataPumpThread extends Thread {
    private Reader reader;
    private Writer writer;

    private DataPumpThread(String name, Reader reader, Writer writer) {
      super(name);
      this.reader = reader;
      this.writer = writer;
    }

    /**
     * The writer is not closed here; executeCommand closes it after join. An IOException is only
     * logged, so the caller still closes stdin and waits for the process.
     */
    @Override
    public void run() {
      try {
        char[] buf = new char[BUFFER_SIZE];
        int len;
        while ((len = reader.read(buf)) > 0) {
          writer.write(buf, 0, len);
        }
      } catch (IOException e) {
        log.error("Error pumping data.", e);
      }
    }
  }

  /**
   * Dedicated thread for reading data from the source stream and
   * storing it into the local buffer.
   *
   *
   */
  private static final class DataReaderThread extends Thread {
    private StringBuilder data;
    private Reader reader;

    private DataReaderThread(String name, Reader reader) {
      super(name);
      this.reader = reader;
    }

    public String getData() {
      return data != null ? data.toString() : null;
    }

    /**
     * data is created on the first chunk only, so getData can tell "no output" (null) from output.
     * On an IOException the chars read so far are kept and only a warning is logged.
     */
    @Override
    public void run() {
      char[] buf = new char[BUFFER_SIZE];
      int len;
      try {
        while ((len = reader.read(buf)) != -1) {
          if (data == null) {
            data = new StringBuilder();
          }

          data.append(buf, 0, len);
        }
      } catch (IOException e) {
        log.warn("Error reading pumped data.", e);
      }
    }
  }
}
