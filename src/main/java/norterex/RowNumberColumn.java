/*
 * Table column that shows each commit's revision number, right-aligned. measure sizes the column
 * from the first row that has ref info; paint draws a row's number flush with the cell's right
 * edge; appendText writes the number for text export. Rows without ref info stay blank.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class RowNumberColumn extends Row {
    public RowNumberColumn() {
    }

    @Override
    @NotNull
    protected RowSize measure(@NotNull CellGrid grid, int rowIndex, boolean selected, GC gc, Display display, Event event) {
        // Only the first row with ref info sets the width; rows without it are skipped, and a grid
        // with none gives width 0.
        for (int i = 0; i < grid.getSize(); i++) {
            BranchRef type = ((RefHolder) (AbstractCommitNode) Assertions.checkNotNull(grid.getRow(i))).getRefInfo();

            if (type == null)
                continue;

            int revision = type.getRevisionNumber();
            // Revision numbers below zero fail this assertion in all three paths.
            Assertions.check(revision >= 0);

            // Digit count: revisions 0 and 9 give 1, 10 gives 2, and 1234 gives floor(3.09) + 1 =
            // 4.
            int digits = revision > 0 ? (int) Math.floor(Math.log10(revision)) + 1 : 1;

            // The width is measured on a string of that many 9s, for example 9999 for four digits.
            return new RowSize(gc.textExtent(TextUtils.padEnd("", digits, '9')).x);
        }

        return new RowSize(0);
    }

    protected void paintNumber(AbstractCommitNode tip, @NotNull CellGrid grid, int rowIndex, int x, int y, int width, int height, int textExtra,
                               boolean selected, boolean focused, boolean linkFocused, Color headerColor, Color linkColor, GC gc, Display display, Event event) {
        BranchRef type = ((RefHolder) tip).getRefInfo();

        if (type == null)
            return;

        int revision = type.getRevisionNumber();
        Assertions.check(revision >= 0);

        String text = String.valueOf(revision);

        // Subtracting the text width from the right edge right-aligns the number: with width 80
        // and text 30 it starts at x + 50.
        gc.drawString(text, x + width - gc.textExtent(text).x, y);
    }

    @Override
    protected void dispose() {
    }

    public void appendNumber(AbstractCommitNode tip, StringBuilder sb) {
        BranchRef type = ((RefHolder) tip).getRefInfo();

        // Rows without ref info add nothing to the text.
        if (type == null)
            return;

        int revision = type.getRevisionNumber();
        Assertions.check(revision >= 0);

        sb.append(String.valueOf(revision));
    }

    @Override
    public void appendText(KeyedNode node, StringBuilder output) {
        appendNumber((AbstractCommitNode) node, output);
    }

    @Override
    protected void paint(KeyedNode node, @NotNull CellGrid grid, int row, int x, int y, int width, int height, int textExtra,
                         boolean selected, boolean enabled, boolean flag,
                         Color headerColor, Color linkColor, GC gc, Display display, Event event) {
        paintNumber((AbstractCommitNode) node, grid, row, x, y, width, height, textExtra, selected, enabled, flag,
                headerColor, linkColor, gc, display, event);
    }
}
