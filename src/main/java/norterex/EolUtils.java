package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * EOL conversion utilities.
 */
public class EolUtils {

    /**
     * Splits bytes to text lines. Also returns empty lines; does not make an empty line at the end of the buffer
     * if there is a newline at its end. Supports LF, CRLF, and CR line endings.
     *
     * @param bytes The byte buffer.
     * @return The lines contained in the buffer. Ending newlines are not returned.
     */
    public static List splitLines(byte[] bytes, PathEncoder encoder) {
        List lines = new ArrayList();
        int offset = 0;
        // Runs to bytes.length inclusive so the last line is emitted even without a trailing
        // newline.
        for (int index = 0; index <= bytes.length; index++) {
            if ((index == bytes.length) || (bytes[index] == '\n') || (bytes[index] == '\r')) {
                int count = index - offset;
                // A line with no bytes at the very end is skipped, so "a\n" gives one line, not
                // two.
                if (0 < count) {
                    byte[] lineBytes = new byte[count];
                    System.arraycopy(bytes, offset, lineBytes, 0, count);
                    // Each line is decoded on its own with the given encoder.
                    lines.add(encoder.decode(lineBytes));
                } else if (index != bytes.length) /* don't add a "virtual line" after the last newline in the buffer! */
                {
                   lines.add(""); // an empty line
                }
                // CR directly followed by LF is one line ending; skipping LF stops an extra empty
                // line.
                if (((index + 1) < bytes.length) && (bytes[index] == '\r') && (bytes[index + 1] == '\n')) {
                    index++;
                }
                offset = index + 1;
            }
        }
        return lines;
    }

    /**
     * Strips the given text of its trailing newline. If the given text has no newline,
     * it is returned as is.
     *
     * @param text The text to strip the newline from.
     * @return The text lacking the trailing newline.
     */
    public static String stripEol(String text) {
        // CRLF is checked before LF so both characters are removed; a lone CR is left in place.
        if (text.endsWith("\r\n")) {
            return text.substring(0, text.length() - "\r\n".length());
        } else if (text.endsWith("\n")) {
            return text.substring(0, text.length() - "\n".length());
        } else {
            return text;
        }
    }

    /**
     * Builds the combined attribute for the given text and eol values, unless strict mode is requested.
     *
     * @return The combined attribute, or null in strict mode.
     */
    public static AttributeValue attributeOrNull(String textValue, String eolValue, boolean isStrict) {
        // In strict mode no attribute is built and null is returned.
        if (isStrict) {
            return null;
        }

        return buildAttribute(textValue, eolValue);
    }

    /**
     * Extracts the text value (the part before '#') from a combined attribute.
     *
     * @return The decoded text value, or null if it is missing or unset.
     */
    @Nullable public static String extractTextValue(@NotNull AttributeValue attr) {
        String attrName = attr.getName();
        // No '#' means the value is not a combined attribute, so null is returned.
        int index = attrName.indexOf("#");
            if (index == -1) {
                return null;
            }
        String decoded = attrName.substring(0, index);
        // The literal "unset" stands for a null value written by buildAttribute.
        if ("unset".equals(decoded)) {
            return null;
        }
        return UrlCodec.decodeUrlQuietly(decoded);
    }

    /**
     * Extracts the eol value (the part after '#') from a combined attribute.
     *
     * @return The decoded eol value, or null if it is missing or unset.
     */
    @Nullable public static String extractEolValue(@NotNull AttributeValue attr) {
        String attrName = attr.getName();
        int index = attrName.indexOf("#");
        if (index == -1) {
            return null;
        }
        // Takes everything after the first '#'; encodePath escapes '#', so only the separator
        // remains.
        String decoded = attrName.substring(index + 1);
        if ("unset".equals(decoded)) {
            return null;
        }
        return UrlCodec.decodeUrlQuietly(decoded);
    }

    /**
     * Builds a combined attribute of the form "text#eol"; a null value is stored as "unset".
     */
    @NotNull public static AttributeValue buildAttribute(@Nullable String textValue, @Nullable String eolValue) {
        if (textValue == null) {
            textValue = "unset";
        }
        if (eolValue == null) {
            eolValue = "unset";
        }

        // For example text "auto" and a null eol give "auto#unset".
        AttributeValue result = AttributeValue.of(encodePath(textValue) + "#" + encodePath(eolValue));

        return result;
    }

    /**
     * Wraps the given attributes with an EOL conversion for the given SVN eol-style,
     * unless the text attribute is unset.
     */
    public static Attributes2 translateEol(Attributes2 attributes, AttrState attrState, SvnEolStyle newEol) {
        // An unset text attribute turns off conversion, so the attributes are returned unchanged.
        if (attrState == AttrState.UNSET) {
            return attributes;
        }

        // The actual EOL conversion.

        switch (newEol) {
            // NATIVE is converted the same as LF.
            case NATIVE:
            case LF:
                return Attributes2.wrapStream(new EolConvertingStream(attributes.openStream(), EolStyle.LF), attributes);
            case CRLF:
                return Attributes2.wrapStream(new EolConvertingStream(attributes.openStream(), EolStyle.CRLF), attributes);
            default:
                // Only NATIVE, LF and CRLF are expected here; any other value means the tables map
                // to something not handled.
                Diagnostics.fail("Internal error: check the eol translation tables");
                throw new InternalError();
        }
    }

    @NotNull private static String encodePath(@NotNull String path) {
        Iterable components = PathUtils3.getSegments(path);
        StringBuilder result = new StringBuilder();
        // Path parts are URL-encoded one by one and joined with '/', so slashes stay as
        // separators.
        for (String component : (Iterable<String>) components) {
            result.append(UrlCodec.encodeUrlQuietly(component));
            result.append('/');
        }
        // Removes the slash left after the last part; empty input stays empty.
        if (0 < result.length()) {
            result.deleteCharAt(result.length() - 1); /* strip trailing slash */
        }

        // '#' separates the text and eol values, so it must be escaped
        final String resultStr = result.toString().replace("#", "%23");
        return (resultStr);
    }
}
