/*
 * Paints and labels log rows for the graph table. While painting, a row whose labels from
 * LabelRenderer need more than the cell width is recorded in overflowRows. The set is cleared at
 * the start of every measure, so it only holds rows marked since the latest measure. writeLabel
 * adds the row text from the TextProvider only for rows in that set. Graph paths are given only
 * when the graph is enabled and the row has a commit, and colours come from the graph's current
 * colour provider.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LogRowPainter extends RenameLabelCell<LogCommitRow> {
    private final Set overflowRows = new HashSet();
    final LabelRenderer labelRenderer;
    final TextProvider textProvider;
    final GitLogGraph graph;

    LogRowPainter(GitLogGraph gitLogGraph, RefPairSource refPairSource, CommentProvider commentProvider, GraphColorSource colorProvider, LabelRenderer decoratorProvider, TextProvider textProvider) {
        super(refPairSource, commentProvider, colorProvider);
        this.graph = gitLogGraph;
        this.labelRenderer = decoratorProvider;
        this.textProvider = textProvider;
    }

    @Override
    @NotNull
    protected RowSize measure(@NotNull CellGrid grid, int y, boolean selected, org.eclipse.swt.graphics.GC gc, Display display, Event event) {
        // Cleared before measuring, so marks from an earlier pass do not carry over.
        this.overflowRows.clear();
        RowSize size = super.measure(grid, y, selected, gc, display, event);
        if (size == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return size;
        }
    }

    @Override
    protected void paintContent(LogCommitRow row, int x, int y, int width, int height, org.eclipse.swt.graphics.GC gc, Color white, Color fgColor, Display display, PaintState paintState, ColumnProvider columnProvider, Event event) {
        List labels = row.getRefs();
        // Leaf rows with fewer than two labels, or no label list at all, are drawn in the colour
        // passed as white; all other rows use fgColor.
        gc.setForeground(row.isLeaf() && (labels == null || labels.size() < 2) ? white : fgColor);
        // The result of drawAligned is compared with the cell width; a value above width marks the
        // row as overflowing.
        if (this.labelRenderer.drawAligned(row, x, y, width, true, event) > width) {
            this.overflowRows.add(row);
        }

    }

    @Override
    @Nullable
    protected List getPaths(LogCommitRow row) {
        return this.graph.graphEnabled && row.getCommit() != null ? CommitRef2.getIds(row.getPaths()) : null;
    }

    @Override
    @NotNull
    public CommitGraphColorScheme getColorScheme() {
        GraphConsumer colors = this.graph.getColorProvider();
        // Throws when the graph has no colour provider instead of returning null.
        if (colors == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return colors;
        }
    }

    @Override
    public void appendLabel(LogCommitRow row, StringBuilder output) {
        super.appendLabel(row, output);
        StyledTextBuilder nameBuilder = new StyledTextBuilder();
        this.textProvider.fillText(row, false, nameBuilder);
        // The row text is appended as plain text after what super.appendLabel wrote, with
        // showEmails false.
        output.append(nameBuilder.toPlainText());
    }

    @Override
    protected void writeLabel(@NotNull LogCommitRow row, int y, @NotNull TextAttributes builder) {
        // depth records the builder length before paintLabels, so a longer builder afterwards
        // shows that labels were written.
        int depth = builder.getLength();
        this.paintLabels(row, y, builder);
        // Stop if writeRowLabel increased the length or the row is clipped at this y.
        if (builder.getLength() > depth || this.fitsWidth(row, y)) {
            return;
        }

        // Only rows whose labels overflowed during painting get the provider's text before
        // writeLabelText.
        if (this.overflowRows.contains(row)) {
            this.textProvider.fillText(row, false, builder);
        }

        this.writeLabelText(row, builder);
    }
}
