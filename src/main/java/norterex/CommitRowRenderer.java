/*
 * Paints commit rows of the journal graph and supplies their text attributes, remembering which
 * rows overflowed their cell. measure clears that memory, and paintCell records any node whose
 * drawn label is wider than its cell. The attribute callbacks then use it: a column that fits gets
 * per-column attributes, an overflowed row gets full-row attributes, and any other row gets none.
 * All text is filled by the owning panel.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class CommitRowRenderer extends CachedGraphPainter {
    // Rows whose text did not fit into the cell during the last paint.
    private final Set overflowRows = new HashSet();
    final LabelRenderer sink;
    final JournalTab journalTab;

    CommitRowRenderer(JournalTab journalTab, RefPairSource handler, CommentProvider comments, GraphColorSource colors, LabelRenderer sink) {
        super(handler, comments, colors);
        this.journalTab = journalTab;
        this.sink = sink;
    }

    @Override
    @NotNull
    protected RowSize measure(@NotNull CellGrid grid, int row, boolean selected, GC gc, Display display, Event event) {
        // Clearing here means overflow marks reflect only painting done since the latest measure.
        this.overflowRows.clear();
        return super.measure(grid, row, selected, gc, display, event);
    }

    protected void paintCell(CommitNode2 node, @NotNull CellGrid grid, int column, int x, int y, int width, int height, GC gc, Color foreground, Color background, Display display, PaintState rowContext, ColumnProvider cellContext, Event event) {
        gc.setForeground(foreground);
        // drawAligned returns the drawn width; for example, a cell width of 120 and a label of 150
        // marks the node as overflowed.
        if (this.sink.drawAligned(node, x, y, width, true, event) > width) {
            this.overflowRows.add(node);
        }

    }

    @Override
    @NotNull
    public CommitGraphColorScheme getColorScheme() {
        // The scheme is read from the panel on each call.
        return this.journalTab.panel.colorScheme;
    }

    protected void fillVisibleRow(@NotNull CommitNode2 node, int column, @NotNull TextAttributes message) {
        // fitsWidth is checked first, so a column that fits gets column attributes even if the row
        // overflowed.
        if (this.fitsWidth(node, column)) {
            this.journalTab.panel.fillRowAt(node, column, message);
        } else if (this.overflowRows.contains(node)) {
            this.journalTab.panel.fillRow(node, false, message);
        }

    }

    /**
     * Plain text of the whole row, filled the same way as an overflowed row.
     */
    public void appendText(CommitNode2 node, StringBuilder builder) {
        StyledTextBuilder text = new StyledTextBuilder();
        this.journalTab.panel.fillRow(node, false, text);
        builder.append(text.toPlainText());
    }

    @Override
    protected void drawLabels(@NotNull AbstractCommitNode node, int column, @NotNull TextAttributes message) {
        this.fillVisibleRow((CommitNode2) node, column, message);
    }

    @Override
    protected void paintGraph(AbstractCommitNode node, @NotNull CellGrid grid, int column, int x, int y, int width, int height, GC gc, Color foreground, Color background, Display display, PaintState rowContext, ColumnProvider cellContext, Event event) {
        this.paintCell((CommitNode2) node, grid, column, x, y, width, height, gc, foreground, background, display, rowContext, cellContext, event);
    }

    @Override
    public void appendText(KeyedNode node, StringBuilder builder) {
        this.appendText((CommitNode2) node, builder);
    }

    @Override
    protected void visitAt(@NotNull KeyedNode node, int column, @NotNull TextAttributes message) {
        this.fillVisibleRow((CommitNode2) node, column, message);
    }
}
