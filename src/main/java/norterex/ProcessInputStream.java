/*
 * Wraps a child process's output stream so that reaching end of stream waits for the process and
 * turns a non-zero exit code into an IOException. The three read methods delegate and then check
 * for a negative return; skip, available, mark and reset pass straight through without the check.
 * close closes the stream first and then waits for the process, recording its exit code.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapping around an input stream of a started process to properly react on the process's exit code if reached the
 * end of stream.
 */
public class ProcessInputStream extends InputStream {
  private final InputStream stream;
  private final Process process;
  private int exitCode;

  public ProcessInputStream(InputStream stream, Process process) {
    this.stream = stream;
    this.process = process;
    // Stays -1 until the process has been waited for.
    this.exitCode = -1;
  }

  @Override
  public int read() throws IOException {
    int ch = this.stream.read();
    this.checkExitCode(ch);
    return ch;
  }

  @Override
  public int read(byte[] b) throws IOException {
    int ch = this.stream.read(b);
    this.checkExitCode(ch);
    return ch;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int ch = this.stream.read(b, off, len);
    this.checkExitCode(ch);
    return ch;
  }

  @Override
  public long skip(long n) throws IOException {
    return this.stream.skip(n);
  }

  @Override
  public int available() throws IOException {
    return this.stream.available();
  }

  @Override
  public void close() throws IOException {
    this.stream.close();

    try {
      this.exitCode = this.process.waitFor();
    } catch (InterruptedException e) {
      // An interrupted wait surfaces as IOException because close may only throw IOException.
      throw new IOException(e.getMessage());
    }
  }

  @Override
  public void mark(int readlimit) {
    this.stream.mark(readlimit);
  }

  @Override
  public void reset() throws IOException {
    this.stream.reset();
  }

  @Override
  public boolean markSupported() {
    return this.stream.markSupported();
  }

  private void checkExitCode(int ch) throws IOException {
    // A negative count means end of stream; a zero-length read returns 0 and does not trigger the
    // wait.
    if (ch < 0) {
      try {
        this.exitCode = this.process.waitFor();
        if (this.exitCode != 0) {
          // ProcessExitException is a checked GitException, so the catch below rethrows it wrapped
          // in IOException to fit the InputStream signatures.
          throw new ProcessExitException(this.exitCode, "Process finished with non-zero exit code");
        }
      } catch (InterruptedException e) {
        throw new IOException(e);
      } catch (ProcessExitException e) {
        throw new IOException(e);
      }
    }
  }
}
