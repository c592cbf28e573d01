/*
 * Gives a process the supplied stdout stream, the byte buffer for stderr, and an empty stdin, so
 * error text can be read from the buffer after the run.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class ProcessStreams implements ProcessStreamProvider {
  final OutputStream output;
  final ByteArrayOutputStream capture;
  final LfsCommands owner;

  ProcessStreams(LfsCommands owner, OutputStream output, ByteArrayOutputStream capture) {
    this.owner = owner;
    this.output = output;
    this.capture = capture;
  }

  @Override
  public OutputStream getStdout() {
    return this.output;
  }

  @Override
  public OutputStream getStderr() {
    return this.capture;
  }

  @Override
  public InputStream getStdin() {
    // A fresh empty stream per call, so the process reaches end of input at once.
    return new ByteArrayInputStream(new byte[0]);
  }
}
