/*
 * Immutable value pairing a start and end with foreground and background colors and a highlight
 * flag; every field is final and set once in the constructor.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

/**
 * Immutable range with foreground and background colors and a highlight flag.
 */
public final class LineStyle {

    public final int lineStart;

    public final int lineEnd;

    public final Color foreground;

    public final Color background;

    public final boolean highlighted;

    public LineStyle(int lineStart, int lineEnd, Color foreground, Color background, boolean highlighted) {
        this.lineStart = lineStart;
        this.lineEnd = lineEnd;
        this.foreground = foreground;
        this.background = background;
        this.highlighted = highlighted;
    }
}
