/*
 * Converts paths to bytes in a configurable charset, writing chars that charset cannot hold, and
 * ASCII control chars, as percent escapes of their UTF-8 bytes, and reverses this on decoding.
 * encode walks the string one char at a time through encodeChar. decode runs the charset decoder
 * over the bytes, writes bytes it cannot decode as %00xx, and passes the decoded text through
 * decodeEscapeAt to turn escapes back into chars. Escapes are a run of hex pairs such as %c3a9, a
 * single byte padded as %00xx, or %0025 for a literal percent sign. The encoder and decoder are
 * created lazily and kept on the instance, so calls share them.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNEncodingUtil;

public class PercentPathEncoder implements PathEncoder {

    /**
     * Used for both directions; it is looked up only when a coder or getBytes first needs it, so a
     * bad name surfaces then as a GitException, not in the constructor.
     */
    private final String charsetName;
    /**
     * Created on first use by getEncoder and getDecoder and reused for every later call on this
     * instance.
     */
    private CharsetEncoder encoder;
    private CharsetDecoder decoder;

    public PercentPathEncoder(@Nullable String name)
    {
        // A null name selects UTF-8.
        if (name == null) {
            this.charsetName = "UTF-8";
        }
        else {
            this.charsetName = name;
        }
        this.encoder = null;
    }

    @Override
    public @NotNull byte[] encode(@NotNull String path) throws GitException
    {
        // An UnsupportedEncodingException from writing with the configured charset becomes a
        // GitException naming that charset, and any other IOException a CommitParseException.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Chars that cannot be represented in the charset
            // are written as percent-escapes.
            encodeTo(path, out);
            return out.toByteArray();
        }
        catch (UnsupportedEncodingException error) {
            throw unsupportedEncodingError(error);
        }
        catch (IOException error) {
            throw new CommitParseException(error);
        }
        finally {
            FileUtils3.closeQuietly(out);
        }
    }
    @Override
    public @NotNull String decode(@NotNull byte[] path)
    {
        // Undecodable bytes never make this throw; they come out as %00xx text instead.
        StringBuilder result = new StringBuilder();
        decodeInto(path, result);
        return result.toString();
    }

    @Override
    public String normalize(String path) throws GitException
    {
        // Encodes and reads the bytes back in the same charset, so unencodable chars are replaced
        // by their escape text; with US-ASCII, 'é' becomes "%c3a9".
        try {
            return new String(encode(path), charsetName);
        }
        catch (UnsupportedEncodingException error) {
            throw unsupportedEncodingError(error);
        }
        catch (UnsupportedCharsetException error) {
            throw unsupportedEncodingError(error);
        }
        catch (IllegalCharsetNameException error) {
            throw illegalCharsetError(error);
        }
    }

    private void encodeTo(
            @NotNull String path, @NotNull ByteArrayOutputStream out) throws IOException
    {
        // Each encodeChar call returns an index past start, so the loop ends; an empty path gives
        // an empty array.
        int start = 0;
        while (start < path.length())
            start = encodeChar(path, start, out);
    }

    private int encodeChar(
            @NotNull String path, int beginIndex, @NotNull ByteArrayOutputStream out) throws IOException
    {
        // Precondition: 0 <= beginIndex < path.length().
        char c = path.charAt(beginIndex);
        // The percent test comes first so an existing escape is handled before the char could be
        // copied as ASCII; ASCII control chars fail both plain branches and are escaped.
        if (isPercentSign(c))
            return encodePercentEscape(path, beginIndex, out);
        else if (isSafeChar(c) && !SVNEncodingUtil.isASCIIControlChar(c))
            writeAscii(c, out);
        else if (canEncodeChar(c) && !SVNEncodingUtil.isASCIIControlChar(c))
            writeEncodedChar(c, out);
        else
            writeUtf8Escaped(c, out);
        return beginIndex + 1;
    }

    /**
     * Encodes the percent sign at <c>percentIndex</c>.
     * A <tt>'%00xx'</tt> escape is written as the byte it denotes,
     * a percent sign followed by four other hex digits as
     * <tt>'%0025'</tt>, and any other percent sign as is.
     */
    private int encodePercentEscape(
            @NotNull String path,
            int percentIndex,
            @NotNull ByteArrayOutputStream out) throws IOException
    {
        // Precondition: pos(%) == start.
        if (startsWithPercentZeroZero(path, percentIndex + 1)) {
            // With four hex digits after the percent sign, "%002f" writes the byte 0x2f and
            // consumes five chars, while "%c3a9" writes "%0025" and consumes only the percent
            // sign, leaving "c3a9" to be copied as ASCII.
            if (isNullEscape(path, percentIndex + 1)) {
                int codeIndex = percentIndex + 1 + "00".length();
                out.write(hexByteAt(
                        path, codeIndex, codeIndex + 2));
                return percentIndex + "%".length() + "00".length() + 2;
            }
            // Encode the percent sign so % / %00-escape distinction remains.
            out.write("%0025".getBytes());
        }
        else
            // Write the lone percent sign as is.
            out.write((int)'%');
        return percentIndex + 1;
    }

    private byte hexByteAt(@NotNull String path, int begin, int end)
    {
        return parseHexByte(path.subSequence(begin, end));
    }

    private boolean isNullEscape(@NotNull String path, int pos)
    {
        // The caller has already checked that four hex digits start at pos, so both indexes are in
        // range.
        return path.charAt(pos) == "00".charAt(0) &&
                path.charAt(pos + 1) == "00".charAt(1);
    }

    /**
     * Are there four hex digits at <c>pos</c> in the given <c>path</c>?
     */
    private boolean startsWithPercentZeroZero(@NotNull String path, int pos)
    {
        // Returns false when fewer than four chars follow, which keeps the substring in range.
        if (pos + 4 > path.length())
            return false;
        return isHexString(path.substring(pos, pos+4));
    }

    /**
     * Are the <c>length</c> chars of <c>path</c> starting at <c>pos</c>
     * all hex digits?
     */
    private boolean areHexDigits(@NotNull String path, int pos, int length)
    {
        int stop = pos + length;
        for (int i = pos; i < stop; i++) {
            if (!isHexDigit(path.charAt(i)))
                return false;
        }
        return true;
    }

    private boolean isHexString(@NotNull String s)
    {
        return areHexDigits(s, 0, s.length());
    }

    private boolean isHexDigit(char c)
    {
        // Both cases are accepted, so "%C3A9" and "%c3a9" count alike.
        return (c >= '0' && c <= '9') ||
                (c >= 'a' && c <= 'f') ||
                (c >= 'A' && c <= 'F');
    }

    private boolean isSafeChar(char c)
    {
        return PathUtils3.isAscii(c);
    }

    private boolean isPercentSign(char c)
    {
        return c == '%';
    }

    private void writeAscii(char c, @NotNull ByteArrayOutputStream out)
    {
        out.write(c);
    }

    private void writeEncodedChar(char c, @NotNull ByteArrayOutputStream out) throws IOException
    {
        // Written in the configured charset, so 'é' under ISO-8859-1 becomes one byte rather than
        // an escape.
        out.write(String.valueOf(c).getBytes(getCharsetName()));
    }

    private void writeUtf8Escaped(char c, @NotNull ByteArrayOutputStream out) throws IOException
    {
        // The UTF-8 bytes become one escape of hex pairs; a one-byte result gets a 00 pair in
        // front, so newline 0x0a is written as "%000a" and 'é' as "%c3a9".
        byte[] ea = String.valueOf(c).getBytes("UTF-8");
        Diagnostics.assertTrue(ea.length <= 6);
        out.write((int)'%');
        // Prefix with nulls for short escapes (shorter than byte pairs).
        for (int i = 0; i < 2-ea.length; i++) {
            // Prefix %00 if necessary.
            writeHexDigit((byte)0, out);
            writeHexDigit((byte)0, out);
        }
        for (byte b : ea) {
            byte hi = highNibble(b);
            byte lo = lowNibble(b);
            writeHexDigit(hi, out);
            writeHexDigit(lo, out);
        }
    }

    private static byte highNibble(byte b)
    {
        // Masking after the shift drops the sign bits of bytes above 0x7f, so 0xc3 gives 0xc
        // rather than a negative value.
        return (byte)((b >> 4) & 0xf);
    }

    private static byte lowNibble(byte b)
    {
        return (byte)(b & 0xf);
    }

    private void writeHexDigit(byte nibble, @NotNull ByteArrayOutputStream out)
    {
        // forDigit yields lowercase letters, so written escapes use lowercase hex.
        out.write((byte)Character.forDigit(nibble, 16));
    }

    private void decodeInto(@NotNull byte[] path, @NotNull StringBuilder out)
    {
        ByteBuffer input = ByteBuffer.wrap(path);
        int outputLength =
                // Room for one escape per byte
                "%".length() + "00".length() + 2;
        CharBuffer output = CharBuffer.allocate(input.limit() * outputLength);
        CharsetDecoder decoder = getDecoder();
        decoder.reset();
        // Each pass decodes what it can, appends it, then escapes the bytes that stopped the
        // decoder: result.length() bad bytes on an error, or all remaining bytes on underflow,
        // which here means a truncated multi-byte sequence at the end.
        while (input.hasRemaining()) {
            output.clear();
            CoderResult result = decoder.decode(input, output, false);
            output.flip();
            appendDecoded(output, out);
            if(result.isError()) {
                appendUndecodable(input, result.length(), out);
            }
            else if (result.isUnderflow()) {
                appendUndecodable(input, input.remaining(), out);
            }
            decoder.reset();
        }
        decoder.decode(input, output, true);
        decoder.flush(output);
    }

    private void appendUndecodable(
            ByteBuffer input, int undecodableByteCount, StringBuilder out)
    {
        for (int i = 0; i < undecodableByteCount; i++)
            appendEscapedByte(input.get(), out);
    }

    private void appendDecoded(CharBuffer output, StringBuilder out)
    {
        StringBuilder stringify = new StringBuilder();
        // Copies the decoded chars, then scans them for escapes so escape text produced by encode
        // turns back into chars.
        for (int i = 0; i < output.limit(); i++)
            stringify.append(output.get());
        String text = stringify.toString();
        int pos = 0;
        while (pos < text.length())
            pos = decodeEscapeAt(pos, text, out);
    }

    private void appendEscapedByte(byte b, StringBuilder out)
    {
        // Bytes that do not decode in the charset take the single-byte form, e.g. 0xff as "%00ff".
        out.append('%');
        out.append("00");
        out.append(Character.forDigit(highNibble(b), 16));
        out.append(Character.forDigit(lowNibble(b), 16));
    }

    private int decodeEscapeAt(int pos, @NotNull String path, @NotNull StringBuilder out)
    {
        // Precondition: position starts either a escape or a
        // character (percent sign counts as both).
        char c = path.charAt(pos);
        if (isPercentSign(c)) {
            // A percent sign needs four hex digits after it to start an escape; otherwise it is
            // kept literally, as in "50%".
            if (pos + 4 >= path.length() ||
                    areHexDigits(path, pos + 1, 4) == false) {
                return appendPercent(pos, out);
            }
            else {
                return decodeEscapeSequence(pos, path, out);
            }
        } else {
            // Control chars are re-escaped in the same %00xx form encode uses, so char 0x01
            // becomes "%0001".
            if (SVNEncodingUtil.isASCIIControlChar(c)) {
                // control chars don't get sent as straight text; escape them
                byte b = (byte) c;
                byte hi = highNibble(b);
                byte lo = lowNibble(b);
                out.append('%');
                out.append('0');
                out.append('0');
                out.append(Character.forDigit(hi, 16));
                out.append(Character.forDigit(lo, 16));
            } else {
                out.append(c);
            }
            return pos+1;
        }
    }

    private int appendChar(int pos, @NotNull StringBuilder out, char c)
    {
        out.append(c);
        return pos + 1;
    }

    private int appendPercent(int pos, @NotNull StringBuilder out)
    {
        return appendChar(pos, out, '%');
    }

    private int decodeEscapeSequence(int pos, @NotNull String path, @NotNull StringBuilder out)
    {
        // Tried in order: "%0025" gives a percent sign; "%00" followed by hex pairs decodes at
        // most two bytes; otherwise up to six bytes after the percent sign are decoded as UTF-8,
        // e.g. "%c3a9" to 'é', consuming five chars.
        if (isEncodedPercent(pos, path)) {
            out.append('%');
            return pos + "%0025".length();
        } else if (isPercentZeroZero(pos, path)) {
            int keyLimit = pos + "%00".length();
            int size = decodeHexRun(keyLimit, path, out, 2);
            if (size != -1) {
                return keyLimit + size * 2;
            }
        }

        // Decode the hex digits after the percent sign as UTF-8.
        int valueLimit = pos + "%".length();
        int size2 = decodeHexRun(valueLimit, path, out, Integer.MAX_VALUE);
        if (size2 == -1) {
            // Nothing decodable: keep the percent sign.
            out.append('%');
            // Returning just past the percent sign lets the following hex digits be scanned again
            // as plain text.
            return valueLimit;
        }
        return valueLimit + size2*2;
    }

    private int decodeHexRun(int valueLimit, String path,
            StringBuilder out, int max)
    {
        // Reads at most six hex pairs, never past the end of the path, capped by max, and stops at
        // the first pair that is not hex.
        int available = Math.min(path.length()-valueLimit, 12) / 2;
        int size = Math.min(available, max);
        byte[] bytes = new byte[size];
        int i = 0;
        for (; i < size; i++) {
            int digitBegin = valueLimit+i*2;
            int digitEnd = valueLimit+(i+1)*2;
            CharSequence digits =
                    path.subSequence(digitBegin, digitEnd);
            if (isHexDigit(digits.charAt(0)) && isHexDigit(digits.charAt(1))) {
                bytes[i] = parseHexByte(digits);
            } else {
                break;
            }
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, i);
        // The one-char buffer makes the decoder stop after the first complete char, so
        // buffer.position() counts only that char's bytes, e.g. 2 for c3 a9.
        CharBuffer result = CharBuffer.allocate(1);
        CharsetDecoder decoder = lookupCharset("UTF-8").newDecoder();
        decoder.reset();

        decoder.decode(buffer, result, true);
        int codepointLimit = buffer.position();
        result.flip();

        // No decoded char, from a malformed, truncated or empty run, gives -1 and nothing is
        // appended.
        if (result.limit() == 0)
            return -1;
        else
            out.append(result.get());

        return codepointLimit;
    }

    private byte parseHexByte(@NotNull CharSequence digits)
    {
        // Values above 0x7f wrap to negative bytes: "c3" parses to 195 and is stored as -61.
        return (byte)Integer.parseInt(String.valueOf(digits), 16);
    }

    private boolean isEncodedPercent(int pos, @NotNull String path)
    {
        // Reads five chars from pos; it is reached only after decodeEscapeAt has checked that four
        // chars follow the percent sign.
        int i = 0;
        for (; i < "%0025".length(); i++)
            if (path.charAt(i+pos) != "%0025".charAt(i))
                return false;
        return true;
    }

    private boolean isPercentZeroZero(int pos, @NotNull String path)
    {
        int i = 0;
        for (; i < "%00".length(); i++)
            if (path.charAt(i+pos) != "%00".charAt(i))
                return false;
        return true;
    }

    private @NotNull String getCharsetName()
    {
        return charsetName;
    }

    private boolean canEncodeChar(char c)
    {
        return getEncoder().canEncode(String.valueOf(c));
    }

    private @NotNull CharsetDecoder getDecoder()
    {
        if (this.decoder == null)
            this.decoder = getCharset().newDecoder();
        return decoder;
    }

    private @NotNull CharsetEncoder getEncoder()
    {
        if (this.encoder == null)
            this.encoder = getCharset().newEncoder();
        return this.encoder;
    }

    private @NotNull Charset getCharset()
    {
        return lookupCharset(getCharsetName());
    }

    @SneakyThrows
    private @NotNull Charset lookupCharset(@NotNull String name)
    {
        try {
            return Charset.forName(name);
        }
        catch (IllegalCharsetNameException error) {
            throw illegalCharsetError(error);
        }
        catch (UnsupportedCharsetException error) {
            throw unsupportedEncodingError(error);
        }
    }

    private GitException unsupportedEncodingError(Exception causeError)
    {
        // Both error builders name the configured charset so the message points at the repository
        // setting.
        return new GitException(
                "Unsupported path encoding '" + getCharsetName()
                        + "', please check the repository configuration",
                causeError);
    }

    private GitException illegalCharsetError(IllegalCharsetNameException causeError)
    {
        return new GitException(
                "Illegal path encoding '" + getCharsetName()
                        + "', please check the repository configuration",
                causeError);
    }

}
