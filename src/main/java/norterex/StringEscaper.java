package norterex;

public class StringEscaper {
    public StringEscaper() {
    }

    /**
     * A backslash before any other char keeps that char, so \\ gives \ and \= gives =. A trailing
     * lone backslash makes charAt throw StringIndexOutOfBoundsException.
     */
    public static String unescape(String s) {
        int len = s.length();
        StringBuilder out = new StringBuilder(len);
        int i = 0;

        while (i < len) {
            char aChar = s.charAt(i++);
            if (aChar == '\\') {
                aChar = s.charAt(i++);
                if (aChar == 'u') {
                    try {
                        aChar = (char) Integer.parseInt(s.substring(i, i += 4), 16);
                    } catch (Exception e) {
                        throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
                    }
                } else if (aChar == 't') {
                    aChar = '\t';
                } else if (aChar == 'r') {
                    aChar = '\r';
                } else if (aChar == 'n') {
                    aChar = '\n';
                } else if (aChar == 'f') {
                    aChar = '\f';
                }

                out.append(aChar);
            } else {
                out.append(aChar);
            }
        }

        return out.toString();
    }

    public static String escape(String s, boolean escapeSpace) {
        StringBuilder sb = new StringBuilder(s.length() * 2);
        escapeInto(s, escapeSpace, sb);
        return sb.toString();
    }

    private static void escapeInto(String s, boolean escapeSpace, StringBuilder sb) {
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            switch (c) {
                case '\t':
                    sb.append('\\');
                    sb.append('t');
                    break;
                case '\n':
                    sb.append('\\');
                    sb.append('n');
                    break;
                default:
                    if (c < ' ' || c > '~') {
                        appendUnicodeEscape(sb, c);
                    } else {
                        if (" \t\r\n\f".indexOf(c) != -1) {
                            sb.append('\\');
                        }

                        sb.append(c);
                    }
                    // This break stops unmatched chars from falling through into the \f case.
                    break;
                case '\f':
                    sb.append('\\');
                    sb.append('f');
                    break;
                case '\r':
                    sb.append('\\');
                    sb.append('r');
                    break;
                case ' ':
                    if (i == 0 || escapeSpace) {
                        sb.append('\\');
                    }

                    sb.append(' ');
                    break;
                case '\\':
                    sb.append('\\');
                    sb.append('\\');
            }
        }

    }

    public static String quote(String s) {
        return quoteOptionally(s, true);
    }

    /**
     * Backslash and double quote are always escaped. Control chars and chars above U+007F become
     * escapes, except the listed umlauts and ß; U+007F itself passes through.
     */
    public static String quoteOptionally(String s, boolean quote) {
        StringBuilder sb = new StringBuilder(s.length() * 2);
        if (quote) {
            sb.append('"');
        }

        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if ((c < ' ' || c > '\u007f') && !"äöüÄÖÜß".contains(String.valueOf(c))) {
                if (c == '\r') {
                    sb.append("\\r");
                } else if (c == '\f') {
                    sb.append("\\f");
                } else if (c == '\t') {
                    sb.append("\\t");
                } else if (c == '\n') {
                    sb.append("\\n");
                } else {
                    appendUnicodeEscape(sb, c);
                }
            } else {
                sb.append(c);
            }
        }

        if (quote) {
            sb.append('"');
        }

        return sb.toString();
    }

    private static void appendUnicodeEscape(StringBuilder sb, char c) {
        sb.append(toUnicodeEscape(c));
    }

    private static String toUnicodeEscape(char c) {
        StringBuffer result = new StringBuffer(6);
        result.append(Integer.toHexString(c));
        TextUtils.padAt(result, 4, 0, '0');
        result.insert(0, "\\u");
        return result.toString();
    }
}
