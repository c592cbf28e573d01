/*
 * Draws a column of checkboxes and flips a row's checked state when its box is clicked.
 * onMouseDown sizes the cell as the box plus 5 pixels on each side, and onMouseUp paints the box.
 * onMouseUp also records the column index and font line height that the click listener's hit test
 * reads. attach installs that listener on the view's control and detach removes it. The static
 * drawing helpers draw a rounded box, then a checkmark for true or a filled square for mixed.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CheckboxRenderer implements TableModel {

    private final Listener clickListener = event -> {
        // Only the primary button toggles.
        if (event.button != 1) {
            return;
        }
        // The returned pair holds the row first and its cell bounds second.
        final BlockSplit cell = this.view.getCellAt(new Point(event.x, event.y), this.columnIndex);
        if (cell == null) {
            return;
        }
        final Object row = cell.getFirst();

        final Rectangle bounds = (Rectangle) cell.getSecond();
        // Makes the click position relative to the cell's top-left corner.
        final Point point = new Point(event.x - bounds.x, event.y - bounds.y);
        // lineHeight comes from the last paint, so the hit box matches the drawn box; before any
        // paint it is 0. Example: lineHeight 15 gives a 12 pixel box, and a cell 20 high gives
        // offset (20 - 12) / 2 = 4, so the hit area is x 5..17, y 4..16.
        final int boxSize = (int) (this.lineHeight * 0.8f);
        final int offset = Math.max(0, (bounds.height - boxSize) / 2);
        // The 5 matches the left padding used when painting and measuring.
        if (point.x < 5 || point.y < offset) {
            return;
        }

        if (point.x > 5 + boxSize || point.y > offset + boxSize) {
            return;
        }

        // Rows that cannot be toggled ignore clicks inside the box.
        if (!isToggleable(row)) {
            return;
        }

        // Repaints the clicked cell at once, then asks the view to redraw as well.
        setChecked(row, !isChecked(row));
        ((Control) event.widget).redraw(bounds.x, bounds.y, bounds.width, bounds.height, true);
        this.view.redraw();
    };

    /**
     * Set by attach and cleared by detach; the click listener dereferences it.
     */
    private AcceleratorTable view;
    /**
     * Updated on every paint; the click listener passes it to getCellAt.
     */
    private int columnIndex;
    /**
     * Font height seen on the last paint; the click listener derives the box size from it.
     */
    private int lineHeight;

    /**
     * 80% of the font height, truncated: height 16 gives (int) 12.8 = 12.
     */
    public static int getBoxSize(@NotNull final GC gc) {
        return (int) (gc.getFontMetrics().getHeight() * 0.8f);
    }

    public static void drawCheckbox(@NotNull final GC gc,
                                    final int x,
                                    final int y,
                                    final int lineHeight,
                                    @NotNull final TriState2 value,
                                    final boolean highlight,
                                    final Control dimensions,
                                    @Nullable final Color color) {
        // Takes the background and foreground from the control that is drawn on.
        drawCheckboxState(gc, x, y, lineHeight, value, highlight, dimensions.getBackground(), dimensions.getForeground(), color);
    }

    public static void drawCheckboxState(@NotNull final GC gc,
                                         final int x,
                                         final int y,
                                         final int lineHeight,
                                         @NotNull final TriState2 value,
                                         final boolean highlight,
                                         final Color background,
                                         final Color foreground,
                                         @Nullable Color color) {
        // An unset value draws nothing, not even the empty box.
        if (value.isUnset()) {
            return;
        }

        drawRoundedBox(gc, x, y, lineHeight, background, foreground, color);

        if (value.isMixed() || value.isTrue()) {
            // A caller-supplied color is never disposed here; only a blend allocated below is.
            boolean disposeColor = false;
            if (color == null) {
                // Toggleable rows get the full foreground. Other rows get a halfway blend of
                // background and foreground, which looks muted.
                if (highlight) {
                    color = foreground;
                } else {
                    color = new Color(gc.getDevice(), UiThread.blend(background, foreground, 0.5));
                    disposeColor = true;
                }
            }

            if (value.isTrue()) {
                drawCheckmark(gc, x, y, lineHeight, color);
            } else {
                drawSquare(gc, x, y, lineHeight, color);
            }

            if (disposeColor) {
                color.dispose();
            }
        }
    }

    protected CheckboxRenderer() {
    }

    @NotNull
    @Override
    public final String getLabel(@NotNull final Object node) {
        // Yields "true" or "false".
        return String.valueOf(isChecked(node));
    }

    protected abstract boolean isChecked(Object node);

    @Override
    public final String getColumnTitle() {
        return "";
    }

    @Override
    public final boolean isRightAligned() {
        return false;
    }

    @Override
    public boolean isResizable() {
        // The width is fixed by onMouseDown, so resizing is turned off.
        return false;
    }

    protected abstract void setChecked(Object node, boolean value);

    /**
     * By default every row can be toggled.
     */
    protected boolean isToggleable(final Object node) {
        return true;
    }

    @Override
    public void paintCell(@NotNull final Object node, final int rowIndex, @NotNull final TextAttributes text) {
    }

    @Override
    public final void attach(@NotNull final AcceleratorTable view) {
        Checks.assertTrue(this.view == null);
        this.view = view;
        // The listener reads view, so it is added only after view is set.
        view.getControl().addListener(SWT.MouseDown, this.clickListener);
    }

    @Override
    public final void detach(@NotNull final AcceleratorTable view) {
        Checks.assertTrue(this.view == view);
        // Removed before view is cleared so the listener cannot run against a null view.
        view.getControl().removeListener(SWT.MouseDown, this.clickListener);
        this.view = null;
    }

    @Override
    public final void updateItem(@NotNull final TableItem item, final int rowIndex, @NotNull final Object node) {
    }

    @Override
    public final void onMouseDown(@NotNull final Event event, @NotNull final Object node) {
        // Box plus 5 pixels of padding on each side: font height 15 gives 5 + 12 + 5 = 22.
        event.width = 5 + getBoxSize(event.gc) + 5;
    }

    @Override
    public final void onMouseUp(@NotNull final Event event, @NotNull final Object node) {
        // Remembered for the click listener's getCellAt lookup.
        this.columnIndex = event.index;

        final GC gc = event.gc;
        // The drawing helpers change the GC's colors and leave them changed, so they are saved
        // here and restored in finally.
        final Color background = gc.getBackground();
        final Color foreground = gc.getForeground();
        try {
            gc.setAntialias(SWT.ON);

            final TriState2 value = TriState2.fromBoolean(this.isChecked(node));
            // Non-toggleable rows are drawn with the muted blend instead of the foreground.
            final boolean highlight = this.isToggleable(node);
            drawCheckbox(gc, event.x + 5, event.y, event.height, value, highlight, (Control) event.widget, null);
        } finally {
            gc.setBackground(background);
            gc.setForeground(foreground);
        }

        // Stored after drawing for the hit test in the click listener.
        this.lineHeight = gc.getFontMetrics().getHeight();
    }

    @Override
    public final RowComparator getComparator() {
        // Unlike the text columns, this column offers no comparator.
        return null;
    }

    public SelectionActions createSelection(@NotNull final AcceleratorTable view) {
        // Each call builds a new CheckboxSelection bound to this renderer and the given view.
        return new CheckboxSelection(this, view);
    }

    private static void drawCheckmark(@NotNull final GC gc,
                                      final int x,
                                      final int y,
                                      final int lineHeight,
                                      final Color color) {
        final Color foreground = gc.getForeground();
        gc.setForeground(color);
        gc.setLineWidth(2);
        gc.setLineCap(SWT.CAP_ROUND);
        gc.setLineJoin(SWT.JOIN_MITER);

        // The checkmark spans 60% of the font height and is centered vertically in lineHeight.
        // Example: height 20 and lineHeight 24 give size 12 and offsetY 6. The polyline then runs
        // from (x + offsetX + 2, y + 13) down to (x + offsetX + 5, y + 16) and up to (x + offsetX
        // + 11, y + 8).
        final int height = gc.getFontMetrics().getHeight();
        final int size = (int) (height * 0.6f);
        final int offsetX = Math.max(0, (int) (height * 0.19999999f / 2));
        final int offsetY = Math.max(0, (lineHeight - size) / 2);
        gc.drawPolyline(new int[]{x + offsetX + 2, y + offsetY + (int) (size * 0.6), x + offsetX + (int) (size * 0.45), y + offsetY + size - 2, x + offsetX + size - 1, y + offsetY + (int) (size * 0.2)});

        gc.setForeground(foreground);
    }

    private static void drawSquare(@NotNull final GC gc,
                                   final int x,
                                   final int y,
                                   final int lineHeight,
                                   final Color color) {
        final Color background = gc.getBackground();
        gc.setBackground(color);

        final int height = gc.getFontMetrics().getHeight();
        // The square sits inside the 80% box with a margin of a quarter of the font height on each
        // side. Height 20 gives box 16, margin 5 and a fill of 16 - 10 = 6 pixels.
        final int size = (int) (height * 0.8f);
        final int margin = (int) (height * 0.5f / 2);
        final int fillSize = size - margin * 2;
        gc.fillRectangle(x + margin, y + Math.max(0, (lineHeight - fillSize) / 2), fillSize, fillSize);

        gc.setBackground(background);
    }

    private static void drawRoundedBox(@NotNull final GC gc,
                                       final int x,
                                       final int y,
                                       final int lineHeight,
                                       final Color background,
                                       final Color foreground,
                                       @Nullable final Color color) {
        final Device device = gc.getDevice();
        boolean drawBorder = false;
        Color defaultBackground = null;
        Color defaultForeground = null;
        Color finalBackground = null;
        // Mac and Linux fill with a 15% blend and no border. Other platforms fill with a 5% blend
        // and outline the box with a 35% blend.
        if (Platform2.isMac()) {
            // defaultBackground is allocated in every branch, which is why it is disposed below
            // without a null check.
            defaultBackground = new Color(device, UiThread.blend(background, foreground, 0.15));
            gc.setBackground(defaultBackground);
        } else if (Platform2.isLinux()) {
            defaultBackground = new Color(device, UiThread.blend(background, foreground, 0.15));
            gc.setBackground(defaultBackground);
        } else {
            defaultBackground = new Color(device, UiThread.blend(background, foreground, 0.05));
            gc.setBackground(defaultBackground);
            drawBorder = true;
            defaultForeground = new Color(device, UiThread.blend(background, foreground, 0.35));
            gc.setForeground(defaultForeground);
        }

        // A given color tints the fill 20% toward it and replaces the platform fill.
        if (color != null) {
            finalBackground = new Color(device, UiThread.blend(background, color, 0.2));
            gc.setBackground(finalBackground);
        }

        final int height = gc.getFontMetrics().getHeight();
        final int size = (int) (height * 0.8f);
        // Centers the box vertically in lineHeight and never lets it start above y.
        final int offset = Math.max(0, (lineHeight - size) / 2);
        gc.fillRoundRectangle(x, y + offset, size, size, 4, 4);

        if (drawBorder) {
            // The outline uses size - 1 so that it stays inside the filled area.
            gc.drawRoundRectangle(x, y + offset, size - 1, size - 1, 4, 4);
        }

        // Each color allocated in this method is disposed before returning; the GC keeps no
        // reference the caller relies on after this point.
        defaultBackground.dispose();
        if (defaultForeground != null) {
            defaultForeground.dispose();
        }
        if (finalBackground != null) {
            finalBackground.dispose();
        }
    }
}
