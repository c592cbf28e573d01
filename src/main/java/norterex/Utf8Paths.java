/*
 * Converts path names to bytes and back, defaulting to UTF-8. On Windows, encoding can also offer
 * the platform default encoding as an extra variant. Decoding falls back from strict UTF-8 to
 * replacement characters, and then to a byte-by-byte rendering.
 */
package norterex;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import org.eclipse.jgit.lib.Constants;

public class Utf8Paths {
    private static final Logger2 log = LoggerFactory.getLogger("norterex.core.path");

  public static byte[] toBytes(String name) {
      return toBytesVariants(name, false)[0];
  }

  /**
   * Returns a single UTF-8 array unless running on Windows with canVary set and the default
   * encoding gives different bytes. In that case the default-encoded bytes come first and UTF-8
   * second. toBytes passes false, so it always gets UTF-8.
   */
  public static byte[][] toBytesVariants(String name, boolean canVary) {
      try {
          byte[] nameUtf8 = name.getBytes("UTF-8");
          if (Platform2.isWindows() && canVary) {
              byte[] nameDefault = name.getBytes();
              if (!Comparisons.equalBytes(nameUtf8, nameDefault)) {
                  return new byte[][]{nameDefault, nameUtf8};
              }
          }

          return new byte[][]{nameUtf8};
      } catch (UnsupportedEncodingException e) {
          throw new InternalError(e.getMessage());
      }
  }

  public static String decodeBytes(byte[] bytes) {
      try {
          CharsetDecoder d = java.nio.charset.StandardCharsets.UTF_8.newDecoder();
          // Strict mode makes invalid UTF-8 throw CharacterCodingException, which is what triggers
          // the fallbacks below.
          d.onMalformedInput(CodingErrorAction.REPORT);
          d.onUnmappableCharacter(CodingErrorAction.REPORT);
          CharBuffer result = d.decode(ByteBuffer.wrap(bytes));
          return result.toString();
      } catch (CharacterCodingException e) {
          try {
              CharsetDecoder d = java.nio.charset.StandardCharsets.UTF_8.newDecoder();
              // The second attempt substitutes the replacement character for bad input instead of
              // failing.
              d.onMalformedInput(CodingErrorAction.REPLACE);
              d.onUnmappableCharacter(CodingErrorAction.REPLACE);
              CharBuffer result = d.decode(ByteBuffer.wrap(bytes));
              return result.toString();
          } catch (CharacterCodingException e1) {
              StringBuilder sb = new StringBuilder();
              byte[] buf = bytes;
              int pos = bytes.length;

              // Non-negative bytes are appended as characters, and each negative byte as a double
              // quote followed by 256 minus its signed value.
              for(int ix = 0; ix < pos; ++ix) {
                  byte b = buf[ix];
                  if (b >= 0) {
                      sb.append((char)b);
                  } else {
                      sb.append("\"" + (256 - b));
                  }
              }

              return sb.toString();
          }
      } catch (IllegalArgumentException e) {
          log.error(TextUtils.appendHexBytes(bytes, new StringBuilder()).toString());
          throw e;
      }
  }
}
