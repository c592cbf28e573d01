package norterex;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Helper class for reading delimited data from command output.
 */
public class DelimitedReader {

  /**
   * All reader output goes to this named logger, and debug level decides whether input is buffered
   * for logging.
   */
  private static final Logger2 log = LoggerFactory.getLogger("norterex.hg.core");

  private final BufferedInputStream input;

  private char delimiter = '\t';

  public DelimitedReader(InputStream input)
  {
    // With debug on, the whole input is read into memory before any parsing, so this constructor
    // blocks until the stream ends.
    if (log.isDebugEnabled()) {
      // copy the input to log it, without changing its contents
      ByteArrayOutputStream result = new ByteArrayOutputStream();
      FileUtils2.copyStream(input, result);
      log.debug(StringEscaper.escape(
        new String(result.toByteArray(), UTF_8), false));
      // The stream was consumed by the copy, so parsing continues from a fresh stream over the
      // same bytes.
      input = new ByteArrayInputStream(result.toByteArray());
    }

    this.input = new BufferedInputStream(input);
  }

  public void setDelimiter(char delimiter)
  {
    this.delimiter = delimiter;
  }

  /**
   * Expects the given data and throws an {@code IOException} if it could not be read.
   * Optionally checks if a delimiter follows the data.
   */
  public void expect(String data, boolean delimited)
    throws IOException
  {
    // Comparison is byte-wise in UTF-8, so a non-ASCII token consumes as many bytes as it encodes
    // to.
    byte[] expected = data.getBytes(UTF_8);
    byte[] actual = readBytes(expected.length);
    if (!Arrays.equals(expected, actual)) {
      throw new IOException("Unexpected read of '" + new String(actual, UTF_8)
        + "' instead of '" + data + "'");
    }

    // Reading up to the next delimiter must yield nothing; any extra characters before it mean the
    // token was only a prefix.
    if (delimited && !readDelimited().isEmpty())
      throw new IOException("Missing separator after '" + data + "'");
  }

  /**
   * Checks whether the given data matches the following data in the stream.
   * Optionally checks if a delimiter follows the data.
   */
  public boolean matches(String data, boolean delimited)
    throws IOException
  {
    byte[] expected = data.getBytes(UTF_8);
    // A mismatch still consumes expected.length bytes, so the stream position moves on even when
    // false is returned.
    byte[] actual = readBytes(expected.length);
    if (!Arrays.equals(expected, actual)) {
      return false;
    }

    if (delimited) {
      return readDelimited().isEmpty();
    }
    return true;
  }

  public String readWord()
    throws IOException
  {
    return readDelimited();
  }

  /**
   * Read until the given character or end of stream is reached.
   * Result does not contain the delimiter.
   */
  public String readUntil(char c)
    throws IOException
  {
    // Also stops at end of stream; there the result is empty rather than null.
    return readUntil(String.valueOf(c));
  }

  /**
   * Reads until the line end or end of stream is reached.
   * Result does not contain the line end.
   */
  public @Nullable String readLine()
    throws IOException
  {
    // Only a line feed ends the line, so a carriage return stays in the result. Null means the
    // stream had already ended.
    return readRawUntil("\n");
  }

  public @Nullable String readOptional()
    throws IOException
  {
    // Null, rather than an empty string, signals that the stream ended before any character.
    return readDelimitedOrNull();
  }

  public int readInt()
    throws IOException
  {
    try {
      // Empty input, from two delimiters in a row or end of stream, fails here as a
      // NumberFormatException and surfaces as IOException.
      return Integer.parseInt(readDelimited());
    } catch (NumberFormatException error) {
      throw new IOException(error);
    }
  }

  public boolean readBoolean()
    throws IOException
  {
    try {
      String value = readDelimited();
      switch (value) {
        case "True":
          return true;
        case "False":
          return false;
      }
      // Reached only for values other than "True" and "False", so any such value reads as false.
      return "True".equals(value);
    } catch (NumberFormatException error) {
      throw new IOException(error);
    }
  }

  public @Nullable TextSource2 readHash()
    throws IOException
  {
    try {
      String id = readDelimited();
      // allow empty ID to communicate "null"
      return id.isEmpty() ? null : ObjectIds.parseShaIo(id);
    } catch (NumberFormatException error) {
      throw new IOException(error);
    }
  }

  public Date readDate()
    throws IOException
  {
    try {
      // Seconds are scaled to milliseconds in long arithmetic, e.g. 1300000000 becomes
      // 1300000000000 without int overflow.
      long timestamp = 1000L * Integer.parseInt(readUntil(" "));
      // the time zone offset is parsed but not used
      Integer.parseInt(readDelimited());
      return new Date(timestamp);
    } catch (NumberFormatException error) {
      throw new IOException(error);
    }
  }

  private byte[] readBytes(int count)
    throws IOException
  {
    byte[] result = new byte[count];
    int o = 0;
    while (o < count) {
      // read may return fewer bytes than asked, so the loop keeps going until count bytes have
      // arrived.
      int n = input.read(result, o, count - o);
      if (n == -1) {
        throw new IOException("Unexpected end of stream");
      }
      o += n;
    }
    return result;
  }

  private String readDelimited()
    throws IOException
  {
    // A line feed always ends a field as well as the configured delimiter, so a field never spans
    // lines.
    return readUntil(delimiter + "\n");
  }

  private @Nullable String readDelimitedOrNull()
    throws IOException
  {
    return readRawUntil(delimiter + "\n");
  }

  /**
   * Reads until a delimiter or end of stream.
   * The delimiter will be read.
   */
  private String readUntil(String delimiters)
    throws IOException
  {
    // End of stream with nothing read gives an empty string here, so callers can't tell it from an
    // empty field.
    return TextUtils.nullToEmpty(readRawUntil(delimiters));
  }

  private @Nullable String readRawUntil(String delimiters)
    throws IOException
  {
    ByteArrayOutputStream os = new ByteArrayOutputStream(80);

    for (;;) {
      int c = input.read();
      if (c == -1) {
        // end reached - stop with partial or complete result
        if (os.size() == 0) {
          return null;
        }
        break;
      }

      // The delimiter byte is consumed but not kept. Matching is per byte, so delimiters must be
      // single-byte characters.
      if (delimiters.indexOf(c) >= 0) {
        break;
      }

      os.write(c);
    }

    // Bytes are decoded only once complete, so multi-byte UTF-8 characters are not split.
    return new String(os.toByteArray(), UTF_8);
  }

}
