/*
 * Base for table columns whose cell text comes from the subclass's addText. getLabel renders that
 * text into a fresh StyledTextBuilder and returns it as plain text. fillText writes into the
 * caller's TextAttributes instead, first applying a per-row foreground from the attached view's
 * cell handler. The column is its own comparator. One StyledCellPainter, built around this column,
 * receives the forwarded mouse events and tooltip lookups. attach and detach must be paired with
 * the same view.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractColumn implements TableModel, RowComparator, PointMapper, DecorationProvider {

    private final String label;
    /**
     * Created once in the constructor with this column as its owner; it keeps a cache that detach
     * clears.
     */
    private final StyledCellPainter tooltipHandler;
    /**
     * Null until attach and again after detach; fillText only looks up row colors while a view is
     * set.
     */
    private AcceleratorTable view;

    protected AbstractColumn(@NotNull final String label) {
        this.label = label;
        this.tooltipHandler = new StyledCellPainter(this);
    }

    @Override
    @NotNull
    public String getLabel(@NotNull final Object node) {
        // A fresh builder means no view coloring is applied here, unlike fillText.
        final StyledTextBuilder text = new StyledTextBuilder();
        this.addText(node, text);
        return text.toPlainText();
    }

    protected abstract void addText(@NotNull final Object node, @NotNull final TextAttributes text);

    @Override
    public void paintCell(@NotNull final Object node, final int rowIndex, @NotNull final TextAttributes text) {
    }

    @Override
    @NotNull
    public final String getColumnTitle() {
        return this.label;
    }

    @Override
    public boolean isRightAligned() {
        return false;
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public void attach(@NotNull final AcceleratorTable view) {
        // The column can belong to only one view at a time, so attaching again without detaching
        // fails this check.
        Checks.assertTrue(this.view == null);
        this.view = view;
    }

    @Override
    public void detach(@NotNull final AcceleratorTable view) {
        // detach must be given the same view that attach received.
        Checks.assertTrue(this.view == view);
        this.view = null;
        // Drops whatever the painter cached while the column was shown in the old view.
        this.tooltipHandler.clearCache();
    }

    @Override
    public final void updateItem(@NotNull final TableItem item, final int row, @NotNull final Object cell) {
    }

    @Override
    public final void onMouseDown(@NotNull final Event event, @NotNull final Object column) {
        // Forwards the event to the painter's measureItem.
        this.tooltipHandler.measureItem(event, column);
    }

    @Override
    public final void onMouseUp(@NotNull final Event event, @NotNull final Object column) {
        // Forwards the event to the painter's paintItem.
        this.tooltipHandler.paintItem(event, column);
    }

    @Override
    public final void fillText(@NotNull final Object node,
                               final boolean match,
                               @NotNull final TextAttributes text) {
        // Without a view, a cell handler or a color for this row, addText writes straight into the
        // caller's attributes.
        TextAttributes adapter = text;
        if (this.view != null) {
            final CellColorProvider colors = this.view.getCellHandler();
            if (colors != null) {
                final ColorSpec color = colors.getColor(node);
                if (color != null) {
                    // The foreground goes on the original attributes, while addText receives a
                    // wrapper that ignores setBackground, so subclass text cannot set a background
                    // on colored rows.
                    adapter = new UncoloredWrapper(text);
                    text.setForeground(color);
                }
            }
        }

        this.addText(node, adapter);
    }

    @Override
    @Nullable
    public Drawable isValid(@NotNull final Object column) {
        return null;
    }

    public void setTooltipSource(@NotNull final TextTruncator mapper) {
        this.tooltipHandler.setTruncator(mapper);
    }

    @Nullable
    @Override
    public Object map(@NotNull final Object column, @NotNull final Point position) {
        // Mapping a point resolves to the tooltip text there, or null when the painter finds none.
        return this.getTooltipAt(column, position);
    }

    @Nullable
    public final String getTooltipAt(@NotNull final Object item, @NotNull final Point point) {
        return this.tooltipHandler.getTextAt(item, point);
    }

    @Override
    public final String toString() {
        return this.label;
    }

    @Override
    public RowComparator getComparator() {
        return this;
    }
}
