/*
 * Supplies a process's three streams. Stdout and stderr bytes are split into lines and passed to
 * the listener's printStdout or printStderr, while stdin is empty, so a reader sees end of input
 * at once.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CommandProcessStreams implements ProcessStreamProvider {
  private final OutputStream stdout;
  private final OutputStream stderr;
  private final InputStream stdin;

  public CommandProcessStreams(CommandListener listener) {
    this.stdout = new LineBufferedOutputStream(listener, false);
    this.stderr = new LineBufferedOutputStream(listener, true);
    this.stdin = new ByteArrayInputStream(new byte[0]);
  }

  public OutputStream getStdout() {
    return this.stdout;
  }

  public OutputStream getStderr() {
    return this.stderr;
  }

  public InputStream getStdin() {
    return this.stdin;
  }
}
