/*
 * Holds one cell's place in a grid layout: row, column, size in rows and columns, and grow and
 * span flags, all fixed at construction. The only mutable state is a cached preferred size, filled
 * from a control by measure or from a nested GridLayoutHelper by measureFrom, and dropped by
 * clearCachedSize.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class GridCell {

    private final int row;
    private final int column;
    private final int height;
    private final int width;
    private final boolean growHorizontally;
    private final boolean growVertically;
    private final boolean spanRight;
    private final boolean spanDown;

    private Point cachedSize;


    public GridCell(int row,
                    int column,
                    int numRows,
                    int numCols,
                    boolean growH,
                    boolean grouV,
                    boolean spanR,
                    boolean spanD) {
        // Row and column may be zero; the row and column counts must be at least 1, so GridCell(0,
        // 0, 0, 1, ...) throws for the height.
        if (row < 0) {
            throw new IllegalArgumentException("row must be positive");
        } else if (column < 0) {
            throw new IllegalArgumentException("column must be positive");
        } else if (numRows < 1) {
            throw new IllegalArgumentException("height must be non-zero positive");
        } else if (numCols < 1) {
            throw new IllegalArgumentException("width must be non-zero positive");
        } else {
            this.row = row;
            this.column = column;
            this.height = numRows;
            this.width = numCols;
            this.growHorizontally = growH;
            this.growVertically = grouV;
            this.spanRight = spanR;
            this.spanDown = spanD;
        }
    }

    public int getRow() {
        return this.row;
    }

    public int getColumn() {
        return this.column;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isGrowHorizontally() {
        return this.growHorizontally;
    }

    public boolean isSpanRight() {
        return this.spanRight;
    }

    public boolean isGrowVertically() {
        return this.growVertically;
    }

    public boolean isSpanDown() {
        return this.spanDown;
    }

    public void measure(Control control, boolean changed) {
        // Recomputes only when nothing is cached or changed is true, so a control resized since
        // the last measure keeps its old size until changed is passed.
        if (this.cachedSize == null || changed) {
            this.cachedSize = Layouts.getSize(control, true);
        }
    }

    public void measureFrom(GridLayoutHelper grid, boolean changed) {
        if (this.cachedSize == null || changed) {
            this.cachedSize = grid.computeSize();
        }
    }

    @NotNull
    public Point getCachedSize() {
        return this.cachedSize;
    }

    public void clearCachedSize() {
        this.cachedSize = null;
    }
}
