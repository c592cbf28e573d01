/*
 * Paints and writes the label cells of ref tree rows, with several RenameLabelCell hooks routed to
 * a few shared methods. The overflowRows set is shared state: measure clears it, and paintCell
 * adds a revision when the width it drew is greater than its fourth argument. writeRefs reads that
 * set later, so a row marked there is taken as too narrow since the last measure. writeLabel,
 * drawLabels and visitAt all call writeRefs, while appendLabel and appendText both call
 * appendLabelText. getPaths and paintContent cast and pass their arguments on to collectLinks and
 * paintCell. Every entry point casts its node to GraphRevision.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Painter for the ref tree rows.
 */
class RefTreeRenderer extends RenameLabelCell {

    final RefTreePanel owner;
    final LabelRenderer widthMeasurer;
    /**
     * Revisions whose drawn label was wider than allowed since the last measure pass.
     */
    private final Set overflowRows = new HashSet<>();
    final GraphLaneSorter colorScheme;
    final TextProvider labelWriter;

    RefTreeRenderer(RefTreePanel puller, RefPairSource entries, CommentProvider comment,
        GraphColorSource renderer, LabelRenderer labelPainter, GraphLaneSorter labelPainter2, TextProvider labelWriter) {
        super(entries, comment, renderer);
        this.owner = puller;
        this.widthMeasurer = labelPainter;
        this.colorScheme = labelPainter2;
        this.labelWriter = labelWriter;
    }

    @Override
    @NotNull
    protected RowSize measure(@NotNull CellGrid group, int col, boolean measure, org.eclipse.swt.graphics.GC vars, Display vars1, Event event) {
        // Marks from an earlier layout are dropped before each new measurement.
        overflowRows.clear();
        return super.measure(group, col, measure, vars, vars1, event);
    }

    protected void paintCell(GraphRevision item, int col, int y, int row, int height, org.eclipse.swt.graphics.GC region, Color bar,
        Color u1, Display display, PaintState x1, ColumnProvider clip, Event event) {
        // The foreground is set before drawing so the label uses the given colour.
        region.setForeground(bar);
        int widthNeeded = widthMeasurer.drawAligned(item, col, y, row, true/*isRight*/, event);
        // The drawn width is compared with the parameter named row; a larger width marks the
        // revision as overflowing.
        if (widthNeeded > row) {
            overflowRows.add(item);
        }
    }

    /**
     * Get link targets if any
     */
    @Nullable
    protected List collectLinks(GraphRevision revision) {
        LogEntry info = revision.getLogEntry();
        UnixPath path = info != null ? info.getFile() : null;
        // Null is returned when there is no log entry, no file, or only the root path; otherwise
        // the one path is returned in a list.
        return path != null && !path.isRoot() ? Collections.<Object>singletonList(path) : null;
    }

    @NotNull
    @Override
    public CommitGraphColorScheme getColorScheme() {
        return colorScheme;
    }

    public void appendLabelText(GraphRevision revision, StringBuilder b) {
        // The superclass label comes first, then the writer's text for the same revision.
        super.appendLabel(revision, b);

        StyledTextBuilder text = new StyledTextBuilder();

        // Plain text is always built as not hot.
        boolean hot = false;

        labelWriter.fillText(revision, hot, text);
        // Only the plain text is appended, so any link data set by the writer is dropped.
        b.append(text.toPlainText());
    }

    protected void writeRefs(GraphRevision revision, int col, @NotNull TextAttributes builder) {
        // Rows with graph parts at this position show those labels in place of the usual text.
        if (isRenameRow(revision, col)) {
            writeRenameLabel(revision, col, builder);
            return;
        }

        // For rows marked as overflowing, the label writer fills in link data before the normal
        // label text is written.
        if (overflowRows.contains(revision)) {
            labelWriter.fillText(revision, false, builder);
        }
        writeLabelText(revision, builder);
    }

    /**
     * True when the row has graph parts (ref labels) at the given position; their text then stands
     * for the cell.
     */
    private boolean isRenameRow(GraphRevision revision, int col) {
        return !revision.getIndex().getRowParts(col).isEmpty();
    }

    /**
     * Writes the ref labels of the row's parts at the given position.
     */
    private void writeRenameLabel(GraphRevision revision, int col, @NotNull TextAttributes builder) {
        paintLabels(revision, col, builder);
    }

    @Override
    public void appendLabel(GraphNode5 object, StringBuilder text) {
        appendLabelText((GraphRevision) object, text);
    }

    @Override
    protected void writeLabel(@NotNull GraphNode5 item, int column, @NotNull TextAttributes text) {
        writeRefs((GraphRevision) item, column, text);
    }

    @Override
    @Nullable
    protected List getPaths(GraphNode5 item) {
        return collectLinks((GraphRevision) item);
    }

    @Override
    protected void paintContent(GraphNode5 item, int y, int xDiff, int col, int y2, org.eclipse.swt.graphics.GC gc,
        Color vars, Color vars1, Display vars2, PaintState vars3, ColumnProvider sequence, Event event) {
        // The arguments are passed through in the same positions, even though paintCell names them
        // differently.
        paintCell((GraphRevision) item, y, xDiff, col, y2, gc, vars, vars1, vars2, vars3, sequence, event);
    }

    @Override
    protected void drawLabels(@NotNull AbstractCommitNode node, int column, @NotNull TextAttributes text) {
        writeRefs((GraphRevision) node, column, text);
    }

    @Override
    public void appendText(KeyedNode n, StringBuilder text) {
        appendLabelText((GraphRevision) n, text);
    }

    @Override
    protected void visitAt(@NotNull KeyedNode node, int column, @NotNull TextAttributes visitor) {
        writeRefs((GraphRevision) node, column, visitor);
    }
}
