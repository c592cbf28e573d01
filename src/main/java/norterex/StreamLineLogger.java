/*
 * Reads a stream byte by byte and logs each completed line at info level, prefixed with the given
 * name, until the stream ends.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

final class StreamLineLogger extends AbstractLineReader {

  private final String name;
  private final InputStream stream;

  public StreamLineLogger(@NotNull String name, @NotNull InputStream fromStream) {
    this.name = name;
    this.stream = fromStream;
  }

  @Override
  public void run() {
    try {
      StringBuilder buffer = new StringBuilder();
      for (int value = stream.read(); value != -1; value = stream.read()) {
        // Carriage returns are dropped, so CRLF and LF line endings log the same.
        if (value == '\r') {
          continue;
        }
        if (value == '\n') {
          AppLog.LOG.info(name + ": " + buffer.toString());
          buffer = new StringBuilder();
        } else {
          // Text after the last newline stays in the buffer when the stream ends and is not
          // logged.
          buffer.append((char) value);
        }
      }
    } catch (IOException e) {
      // A read error ends the loop after it is logged.
      AppLog.LOG.error("error reading " + name, e);
    }
  }

  @Override
  public String toString() {
    return name;
  }
}
