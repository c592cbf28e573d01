/*
 * Static helpers for UTF-8 form URL encoding, Base64, and a reversible escape of identifiers to
 * letters, digits and underscores. The plain encode and decode methods turn an encoding failure
 * into GitException2. The quiet ones log it and return the input unchanged.
 */
package norterex;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import lombok.SneakyThrows;
import org.eclipse.jgit.util.Base64;
import org.jetbrains.annotations.NotNull;

public class UrlCodec {
    @NotNull
    public static String encodeUrl(@NotNull String value) throws GitException2 {
        try {
            // Form encoding turns a space into '+' and other reserved characters into %XX of their
            // UTF-8 bytes.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new GitException2(e);
        }
    }

    @NotNull
    public static String encodeUrlQuietly(@NotNull String value) {
        try {
            return encodeUrl(value);
        } catch (GitException2 e) {
            Diagnostics.getLogger().error(e.getMessage(), e);
            return value;
        }
    }

    @NotNull
    public static String decodeUrl(@NotNull String value) throws GitException2 {
        try {
            // Decoding turns '+' back into a space.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new GitException2(e);
        }
    }

    @NotNull
    public static String decodeUrlQuietly(@NotNull String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Diagnostics.getLogger().error(e.getMessage(), e);
            return value;
        }
    }

    @NotNull
    public static String encodeBase64(@NotNull byte[] data) {
        return Base64.encodeBytes(data);
    }

    @SneakyThrows
    @NotNull
    public static byte[] decodeBase64(@NotNull String value) {
        // Empty input gives an empty array without calling the Base64 decoder.
        if (value.length() == 0)
            return new byte[0];
        try {
            return Base64.decode(value);
        } catch (Exception e) {
            throw new GitException2(e);
        }
    }

    @NotNull
    public static String escapeIdentifier(@NotNull String version) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < version.length(); i++) {
            char c = version.charAt(i);
            // Only ASCII letters and digits pass through. Anything else becomes '_' plus four
            // lowercase hex digits of the char, e.g. '.' gives _002e and '_' gives _005f, so
            // decoding is unambiguous.
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                result.append(c);
            } else {
                result.append("_");
                String h = Integer.toHexString(c);
                while (h.length() < 4) h = "0" + h;
                result.append(h);
            }
        }
        return result.toString();
    }

    @SneakyThrows
    @NotNull
    public static String unescapeIdentifier(@NotNull String version) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < version.length(); i++) {
            char c = version.charAt(i);
            if (c == '_') {
                // An underscore needs four characters after it. For example, "a_12" fails here
                // because i is 1 and the limit is 0.
                if (i >= version.length() - 4)
                    throw new GitException2(version);
                result.append((char) Integer.parseInt("" + version.charAt(i + 1) + version.charAt(i + 2) + version.charAt(i + 3) + version.charAt(i + 4), 16));
                // Skips the four hex digits; the loop's own increment then moves past the last
                // one.
                i += 4;
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
