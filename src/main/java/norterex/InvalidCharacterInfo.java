/*
 * Value describing where a text scan stopped: a line, a column, and either the offending character
 * or, when that is null, a line-length overrun. The public no-argument form uses -1 for both
 * positions and renders as an empty string.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class InvalidCharacterInfo {
    private final int line;
    private final int column;
    private final Character invalidChar;

    public InvalidCharacterInfo() {
        this.line = -1;
        this.column = -1;
        this.invalidChar = null;
    }

    /**
     * Captures the detector's current line and column counts, so it must be built right after the
     * character in question was read.
     */
    public InvalidCharacterInfo(final LineEndingDetector detector, @Nullable final Character invalid) {
        this(detector.getLineCount(), detector.getColumnCount(), invalid);
    }

    private InvalidCharacterInfo(final int lineNo, final int columnNo, @Nullable final Character invalidChar) {
        // Rejects negative positions, keeping -1 reserved for the empty instance.
        Assertions.check(lineNo >= 0);
        Assertions.check(columnNo >= 0);
        this.line = lineNo;
        this.column = columnNo;
        this.invalidChar = invalidChar;
    }

    @Override
    public String toString() {
        if (this.line < 0 || this.column < 0) {
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        if (this.invalidChar != null) {
            final char c = this.invalidChar;
            builder.append("invalid character 0x");
            // Characters above 0xFF get four hex digits and the rest get two; for example, NUL
            // prints as 0x00.
            TextUtils.appendHex(c, (c > '\u00ff') ? 4 : 2, builder);
            builder.append(" in line ");
            builder.append(this.line);
            builder.append(", at position ");
            builder.append(this.column);
        } else {
            builder.append("line ");
            builder.append(this.line);
            // In the length case the column holds the position reached on that line when the limit
            // was hit.
            builder.append(" contains more than ");
            builder.append(this.column);
            builder.append(" characters");
        }
        return builder.toString();
    }
}
