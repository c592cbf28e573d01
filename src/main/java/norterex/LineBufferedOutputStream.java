/*
 * Collects written bytes until a carriage return or line feed, then passes the line as a string to
 * the listener's stdout or stderr method.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public final class LineBufferedOutputStream extends OutputStream {
  private final boolean stderr;
  private final CommandListener target;
  private ByteArrayOutputStream buffer;

  public LineBufferedOutputStream(CommandListener target, boolean stderr) {
    this.target = target;
    this.stderr = stderr;
    this.buffer = new ByteArrayOutputStream();
  }

  public void write(int ch) {
    // Each CR or LF ends a line, and flushLine skips empty buffers, so a CRLF pair yields one line
    // rather than an extra blank one.
    if (ch != 13 && ch != 10) {
      this.buffer.write(ch);
    } else {
      this.flushLine();
    }

  }

  /**
   * Close also hands on a last line that had no line ending.
   */
  public void close() throws IOException {
    super.close();
    this.flushLine();
  }

  private void flushLine() {
    if (this.buffer.size() > 0) {
      String s;
      try {
        // The bytes are decoded as UTF-8 unless outputParser.useUtf8 is set to false, in which
        // case the platform default charset is used.
        s = SystemProps.getBooleanProperty("outputParser.useUtf8", true) ? new String(this.buffer.toByteArray(), "UTF-8") : new String(this.buffer.toByteArray());
      } catch (UnsupportedEncodingException e) {
        throw new RegistrationException(e);
      }

      // strip a trailing ANSI "erase in line" sequence
      if (s.endsWith("\u001b[K")) {
        s = s.substring(0, s.length() - "\u001b[K".length());
      }

      if (this.stderr) {
        this.target.printStderr(s);
      } else {
        this.target.printStdout(s);
      }

      this.buffer = new ByteArrayOutputStream();
    }

  }
}
