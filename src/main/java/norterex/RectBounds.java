/*
 * Pairs a line index, column and depth with a rectangle and exposes its edges, where right and
 * bottom are x + width and y + height; x 10 with width 5 gives right 15.
 */
package norterex;

import org.eclipse.swt.graphics.Rectangle;

public class RectBounds {
    final int lineIndex;
    final int column;
    final int depth;
    private final Rectangle bounds;

    public RectBounds(int lineIndex, int column, int depth, Rectangle bounds) {
        this.lineIndex = lineIndex;
        this.column = column;
        this.depth = depth;
        this.bounds = bounds;
    }

    public int getLeft() {
        return this.bounds.x;
    }

    public int getTop() {
        return this.bounds.y;
    }

    public int getRight() {
        return this.bounds.x + this.bounds.width;
    }

    public int getBottom() {
        return this.bounds.y + this.bounds.height;
    }
}
