/*
 * Lays out the children of one SWT composite as a table. Callers first add columns and rows, each
 * a LayoutCell with a size and a StretchMode, then place controls or nested grids into cells; each
 * placement records a GridCell with position, span and four flags. install() sets a
 * DelegatingLayout wrapping the grid, and computeSizeOf and layoutComposite both begin with
 * updateChildren, which caches each child's size. Track sizes start from the largest single-track
 * content; spanning cells then widen stretchable tracks, and at layout time leftover space goes to
 * stretch-on-resize tracks before sizes become edge offsets used for bounds. Nested grids share
 * the parent's composite, are not installed themselves and are laid out recursively inside their
 * cell. Construction, track adds and placement require the SWT thread, and tracks must exist
 * before anything is placed into them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GridLayoutHelper {
    private static final Logger2 LOG = LoggerFactory.getLogger("q.layout.tableGrid");
    /**
     * Stateless axis selectors: the same track code sizes columns with widthMeasure and rows with
     * heightMeasure.
     */
    private static final PointMeasurer widthMeasure = new WidthMeasure();
    private static final PointMeasurer heightMeasure = new HeightMeasure();
    /**
     * Column and row specs in index order; the index each add method returns is the position in
     * these lists, and a cell's column or row refers to it.
     */
    private final List columns = new ArrayList();
    private final List rows = new ArrayList();
    /**
     * Controls placed directly in this grid, in placement order; nested grids are kept in
     * childGrids instead.
     */
    private final List controls = new ArrayList();
    private final Composite composite;
    /**
     * When set, invisible single-track controls add nothing to their track's content size;
     * spanning controls are still counted by growTrack.
     */
    private final boolean skipInvisible;
    /**
     * Read once at construction; every gap, margin and padding helper multiplies the default
     * spacing by it.
     */
    private final int dpiScale;
    /**
     * Starts as the immutable empty map and is replaced by a HashMap on the first placeGridFull,
     * so grids without nested grids allocate nothing.
     */
    private Map childGrids = Collections.emptyMap();
    /**
     * Gates the debug log of measured child sizes and assigned bounds.
     */
    private boolean debugLogging;

    /**
     * Fills the parent with a single cell; the column and row both have size 0, so they take the
     * control's preferred size. createGrid installs the layout at once, so in a debug build the
     * parent must not already have one.
     */
    public static void apply(@NotNull Control control) {
        GridLayoutHelper h = createGrid(control.getParent());
        h.addColumnScaled();
        h.addRowFixed();
        h.place(control, 0, 0);
    }

    public static void applyItem(@NotNull FormField w) {
        // gridFor only builds the grid; install() here attaches it to the field's parent.
        gridFor(w).install();
    }

    /**
     * Five columns: the field's label at column 0 and its control in the growing column 2, between
     * two paddings, and the composite with the button at column 4.
     */
    public static void applyPanel(@NotNull FormElement formElement) {
        GridLayoutHelper h = createGrid(formElement.getComposite().getParent());
        h.addColumnScaled();
        h.addColumnPadding();
        h.addColumnGrow();
        h.addColumnPadding();
        h.addColumnScaled();
        h.addRowFixed();
        // placeItem puts the label at column 0 and the field's control two columns right, in the
        // growing column 2.
        h.placeItem(formElement.getField(), 0, 0);
        // Column 4 is a size-0 scaled column holding only this composite, so its width is the
        // composite's preferred width.
        h.placeWithFlags(formElement.getComposite(), 0, 4, false, true, false, true);
    }

    public static GridLayoutHelper createGrid(@NotNull Composite composite) {
        return createGridWith(composite, false);
    }

    public static GridLayoutHelper createGridWith(@NotNull Composite composite, boolean skipInvisible) {
        // The layout is installed before any track exists; tracks and cells can still be added
        // afterwards because sizes are recomputed from the lists on each pass.
        GridLayoutHelper h = new GridLayoutHelper(composite, skipInvisible);
        h.install();
        return h;
    }

    public static void installLayout(GridLayoutHelper h, Composite composite) {
        // Only debug builds reject a composite that already has a layout; other builds replace it.
        if (Debug.DEBUG_BUILD && composite.getLayout() != null) {
            throw new RegistrationException();
        }
        composite.setLayout(new DelegatingLayout(h));
    }

    @NotNull
    public static GridLayoutHelper gridFor(@NotNull FormField w) {
        GridLayoutHelper h = new GridLayoutHelper(w.getControl().getParent());
        h.addColumnScaled();
        h.addColumnPadding();
        h.addColumnGrow();
        // addRowFixed returns the new row's index (0 here), which goes straight to placeItem.
        h.placeItem(w, h.addRowFixed(), 0);
        return h;
    }

    public GridLayoutHelper(@NotNull Composite composite) {
        this(composite, false);
    }

    private GridLayoutHelper(@NotNull Composite composite, boolean skipInvisible) {
        // Must run on the SWT thread; the DPI factor is taken here once and used by every spacing
        // helper afterwards.
        UiThread.checkSwtThread();
        this.composite = composite;
        this.skipInvisible = skipInvisible;
        this.dpiScale = DpiUtil.getDpiFactor(composite);
    }

    public void install() {
        installLayout(this, this.composite);
    }

    public int lastColumnIndex() {
        // Gives -1 while no column has been added.
        return this.columns.size() - 1;
    }

    public int lastRowIndex() {
        return this.rows.size() - 1;
    }

    public int getRowCount() {
        return this.rows.size();
    }

    public int addRowFixed() {
        return this.addRowFixed(0);
    }

    public int addRowFixed(int size) {
        return this.addRowFixed(size, null);
    }

    /**
     * NO_STRETCH: a positive size is used as is regardless of content; size 0 takes the tallest
     * single-row content (see computeSizes).
     */
    public int addRowFixed(int size, @Nullable ItemGroup group) {
        return this.addRowSpec(size, StretchMode.NO_STRETCH, group);
    }

    public int addRowStretch() {
        return this.addRowStretch(0);
    }

    public int addRowStretch(int size) {
        return this.addRowStretch(size, null);
    }

    /**
     * STRETCH_ON_RESIZE: a positive size is a minimum, and during layout the row shares any height
     * beyond the preferred total.
     */
    public int addRowStretch(int size, @Nullable ItemGroup group) {
        return this.addRowSpec(size, StretchMode.STRETCH_ON_RESIZE, group);
    }

    public int addRowGrow() {
        return this.addRowGrow(0);
    }

    public int addRowGrow(int size) {
        return this.addRowGrow(size, null);
    }

    /**
     * STRETCH_IF_REQUIRED: gets no resize space; it widens only when a spanning cell needs room
     * and its span holds no stretch-on-resize row.
     */
    public int addRowGrow(int size, @Nullable ItemGroup group) {
        return this.addRowSpec(size, StretchMode.STRETCH_IF_REQUIRED, group);
    }

    public int addRowFixedGap() {
        // Fixed row of the default vertical gap times the DPI factor, e.g. gap 4 at factor 2 gives
        // 8 pixels.
        return this.addRowFixed(Margins.getDefault().getVerticalGap() * this.dpiScale);
    }

    public int addRowScaledGap() {
        // Same as addRowFixedGap but sized from the default minimum height.
        return this.addRowFixed(Margins.getDefault().getMinHeight() * this.dpiScale);
    }

    public int addRowSpacing() {
        // A stretch-if-required row with the scaled vertical gap as its minimum height.
        return this.addRowGrow(Margins.getDefault().getVerticalGap() * this.dpiScale);
    }

    /**
     * The row that takes the extra height when the window grows: the callers put their table,
     * text area or view in it. A size acts as its minimum.
     */
    public int addRowScaled() {
        return this.addRowStretch();
    }

    public int addRowScaled(int size) {
        return this.addRowStretch(size);
    }

    /**
     * The callers call this between their rows and count it as a row, like addColumnFixed(), but
     * between groups of rows (sections, options and their details): it adds the larger gap row.
     */
    public int addSectionGapRow() {
        return this.addRowScaledGap();
    }

    public int addColumnScaled() {
        return this.addColumnScaled(0);
    }

    public int addColumnScaled(int size) {
        return this.addColumnScaled(size, null);
    }

    /**
     * NO_STRETCH column: a positive size is exact, size 0 follows the widest single-column
     * content.
     */
    public int addColumnScaled(int size, @Nullable ItemGroup group) {
        return this.addColumnSpec(size, StretchMode.NO_STRETCH, group);
    }

    public int addColumnGrow() {
        return this.addColumnGrow(0);
    }

    public int addColumnGrow(int size) {
        return this.addColumnGrow(size, null);
    }

    /**
     * STRETCH_ON_RESIZE column: shares extra width in layoutArea and takes spanning cells' surplus
     * first.
     */
    public int addColumnGrow(int size, @Nullable ItemGroup group) {
        return this.addColumnSpec(size, StretchMode.STRETCH_ON_RESIZE, group);
    }

    /**
     * The callers call this between their rows and count it as a row (a control placed at row 2
     * after addRowFixed, addColumnFixed, addRowFixed): it adds the fixed gap row between two rows.
     */
    public int addColumnFixed() {
        return this.addRowFixedGap();
    }

    public int addColumnFixed(int size) {
        return this.addColumnFixed(size, null);
    }

    /**
     * Unlike the no-argument overload, which adds a row, this adds a STRETCH_IF_REQUIRED column
     * with size as its minimum.
     */
    public int addColumnFixed(int size, @Nullable ItemGroup group) {
        return this.addColumnSpec(size, StretchMode.STRETCH_IF_REQUIRED, group);
    }

    /**
     * A column sized by its contents, such as the buttons between two tables or a toolbar beside a
     * view, that widens only when a spanning cell needs more room.
     */
    public int addColumnWeighted() {
        return this.addColumnFixed(0);
    }

    public int addColumnGap() {
        // NO_STRETCH with a positive size, so the gap column is exactly the scaled horizontal gap
        // wide.
        return this.addColumnScaled(Margins.getDefault().getHorizontalGap() * this.dpiScale);
    }

    public int addColumnMargin() {
        return this.addColumnScaled(Margins.getDefault().getFrameInsets().left * this.dpiScale);
    }

    public int addColumnPadding() {
        // Exact-width column of the scaled label spacing, used between a label and its control.
        return this.addColumnScaled(Margins.getDefault().getLabelSpacing() * this.dpiScale);
    }

    public int addColumnSpacing() {
        // Stretch-if-required column: the scaled gap is only a minimum, and it widens for spanning
        // cells that need room.
        return this.addColumnFixed(Margins.getDefault().getHorizontalGap() * this.dpiScale);
    }

    public void place(@NotNull Control control, int row, int column) {
        // Single cell with all four flags on.
        this.placeFull(control, row, column, 1, 1, true, true, true, true);
    }

    public void placeSpan(@NotNull Control control, int row, int column, int height, int width) {
        this.placeFull(control, row, column, height, width, true, true, true, true);
    }

    public void placeWithFlags(@NotNull Control control, int row, int column, boolean growHorizontally, boolean growVertically, boolean spanRight,
            boolean spanDown) {
        this.placeFull(control, row, column, 1, 1, growHorizontally, growVertically, spanRight, spanDown);
    }

    public void placeFull(@NotNull Control control, int row, int column, int height, int width, boolean growHorizontally, boolean growVertically, boolean spanRight,
            boolean spanDown) {
        UiThread.checkSwtThread();
        // A control can be placed only once and only in the composite this grid lays out; a second
        // placement fails the layout-data check.
        Assertions.check(control.getParent() == this.composite);
        Assertions.check(control.getLayoutData() == null);
        // Bounds are checked against the tracks defined so far: with 3 columns, column 2 and width
        // 2 require 4 and throw.
        if (column + width > this.columns.size()) {
            throw new RegistrationException("Not enough columns defined. Available: " + this.columns.size() + ", required: " + (column + width));
        } else if (row + height > this.rows.size()) {
            throw new RegistrationException("Not enough rows defined. Available: " + this.rows.size() + ", required: " + (row + height));
        } else {
            // Only single-track cells feed a track's content size; spanning controls are accounted
            // for later by growTrack.
            if (width == 1) {
                this.columnSpec(column).addComponent(control);
            }

            if (height == 1) {
                this.rowSpec(row).addComponent(control);
            }

            this.controls.add(control);
            // This GridCell becomes the control's layout data, which layoutDataOf reads back in
            // every measure and layout pass.
            control.setLayoutData(new GridCell(row, column, height, width, growHorizontally, growVertically, spanRight, spanDown));
        }
    }

    public void placeItem(@NotNull FormField w, int row, int column) {
        this.placeItemSpan(w, row, column, 1, 1);
    }

    public void placeItemSpan(@NotNull FormField w, int row, int column, int height, int width) {
        // Height and width are handed on in placeItemInternal's width-then-height parameter order.
        this.placeItemInternal(w, row, column, width, height, w.grabsHorizontalSpace());
    }

    public void placeEntry(@NotNull CheckboxField checkbox, int row, int column) {
        this.placeEntrySpan(checkbox, row, column, 1, 1);
    }

    public void placeEntrySpan(@NotNull CheckboxField checkbox, int row, int column, int height, int width) {
        // Only the checkbox's control is placed, all flags on except spanDown.
        this.placeFull(checkbox.getControl(), row, column, height, width, true, true, true, false);
    }

    public void placeRef(@NotNull RadioButtonField option, int row, int column) {
        this.placeRefSpan(option, row, column, 1, 1);
    }

    public void placeRefSpan(@NotNull RadioButtonField option, int row, int column, int height, int width) {
        this.placeFull(option.getControl(), row, column, height, width, true, true, true, false);
    }

    public void placeLabel(@NotNull String s, int row, int column, int height, int width) {
        Label label = WidgetFactory.createWrappedLabel(s, this.composite);
        // horizontal separator line next to the label
        Label separator = new Label(this.composite, 258);
        // The label row is a nested grid on the same composite and is not installed; this grid
        // lays it out through childGrids, with the label at column 0, a margin column, and the
        // separator in growing column 2.
        GridLayoutHelper h = new GridLayoutHelper(this.composite);
        h.addColumnScaled();
        h.addColumnMargin();
        h.addColumnGrow();
        h.addRowFixed();
        h.place(label, 0, 0);
        h.placeWithFlags(separator, 0, 2, false, true, false, true);
        this.placeGridSpan(h, row, column, height, width);
    }

    public void placeGrid(@NotNull GridLayoutHelper h, int row, int column) {
        this.placeGridFull(h, row, column, 1, 1, true, true, true, true);
    }

    public void placeGridSpan(@NotNull GridLayoutHelper h, int row, int column, int height, int width) {
        this.placeGridFull(h, row, column, height, width, true, true, true, true);
    }

    public void placeGridFull(@NotNull GridLayoutHelper h, int row, int column, int height, int width, boolean growHorizontally, boolean growVertically,
            boolean spanRight, boolean spanDown) {
        UiThread.checkSwtThread();
        // The nested grid must use the same composite, because its controls are that composite's
        // children and are measured by this grid's updateChildren; a grid can be nested only once.
        Assertions.check(h.composite == this.composite);
        Assertions.check(this.childGrids.get(h) == null);
        if (column + width > this.columns.size()) {
            throw new RegistrationException("Not enough columns defined. Available: " + this.columns.size() + ", required: " + (column + width));
        } else if (row + height > this.rows.size()) {
            throw new RegistrationException("Not enough rows defined. Available: " + this.rows.size() + ", required: " + (row + height));
        } else {
            // As in placeFull, only single-track cells join a track's content list; spans go
            // through growTrack.
            if (width == 1) {
                this.columnSpec(column).addChild(h);
            }

            if (height == 1) {
                this.rowSpec(row).addChild(h);
            }

            // emptyMap() is immutable, so the first nested grid switches to a HashMap before put.
            if (this.childGrids.isEmpty()) {
                this.childGrids = new HashMap();
            }

            this.childGrids.put(h, new GridCell(row, column, height, width, growHorizontally, growVertically, spanRight, spanDown));
        }
    }

    public void sortTabOrder() {
        // Every control in the tab list must carry a GridCell or layoutDataOf throws; the order is
        // row-major, so (row 1, column 0) comes after (row 0, column 5) and before (row 1, column
        // 2).
        Control[] children = this.composite.getTabList();
        Arrays.sort(children, (a, b) -> {
            GridCell aLayoutData = layoutDataOf(a);
            GridCell bLayoutData = layoutDataOf(b);
            int rows = Comparisons.compareInts(aLayoutData.getRow(), bLayoutData.getRow());
            return rows != 0 ? rows : Comparisons.compareInts(aLayoutData.getColumn(), bLayoutData.getColumn());
        });
        this.composite.setTabList(children);
    }

    Point computeSize() {
        // Reads cached sizes only, so updateChildren must have run. The result is the unstretched
        // preferred size, e.g. columns [40, 60] with left inset 2 and right inset 3 give a width
        // of 105.
        int[] columnSizes = this.computeSizes(this.columns, widthMeasure);
        int[] rowSizes = this.computeSizes(this.rows, heightMeasure);

        // Spanning controls run after the single-track base sizes are set, because growTrack only
        // adds what a span still lacks.
        for (Control control : (List<Control>) this.controls) {
            GridCell layoutData = layoutDataOf(control);
            int width = layoutData.getWidth();
            if (width > 1) {
                int column = layoutData.getColumn();
                this.growTrack(widthMeasure.measure(preferredSize(control)), this.columns, column, width, columnSizes);
            }

            int height = layoutData.getHeight();
            if (height > 1) {
                int row = layoutData.getRow();
                this.growTrack(heightMeasure.measure(preferredSize(control)), this.rows, row, height, rowSizes);
            }
        }

        // Nested grids contribute the size cached for them by measureFrom.
        for (Map.Entry entry : (Set<Map.Entry>) this.childGrids.entrySet()) {
            GridCell cell = (GridCell) entry.getValue();
            int width = cell.getWidth();
            if (width > 1) {
                int column = cell.getColumn();
                this.growTrack(widthMeasure.measure(cell.getCachedSize()), this.columns, column, width, columnSizes);
            }

            int height = cell.getHeight();
            if (height > 1) {
                int row = cell.getRow();
                this.growTrack(heightMeasure.measure(cell.getCachedSize()), this.rows, row, height, rowSizes);
            }
        }

        Padding padding = this.computeMargins();
        return new Point(sumArray(columnSizes) + padding.left + padding.right, sumArray(rowSizes) + padding.top + padding.bottom);
    }

    // The largest insets of the controls touching each outer edge of the grid.
    private Padding computeMargins() {
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        // Only directly placed controls count; nested grids apply their own margins inside their
        // area. Two controls at column 0 with left insets 3 and 5 give a left margin of 5.
        for (Object control : this.controls) {
            GridCell layoutData = layoutDataOf((Control) control);
            Padding padding = Layouts.getInset((Control) control);
            int column = layoutData.getColumn();
            int width = layoutData.getWidth();
            if (column == 0) {
                left = Math.max(left, padding.left);
            }

            // A span ending at the last track counts, e.g. column 1 with width 2 in a 3-column
            // grid.
            if (column + width == this.columns.size()) {
                right = Math.max(right, padding.right);
            }

            int row = layoutData.getRow();
            int height = layoutData.getHeight();
            if (row == 0) {
                top = Math.max(top, padding.top);
            }

            if (row + height == this.rows.size()) {
                bottom = Math.max(bottom, padding.bottom);
            }
        }

        return new Padding(left, top, right, bottom);
    }

    final Point computeSizeOf(Composite composite, boolean flushCache) {
        if (this.debugLogging) {
            LOG.debug("computeSize");
        }

        // Child sizes are refreshed first, honouring flushCache, so the computed size uses current
        // measurements.
        this.updateChildren(composite, flushCache);
        Point size = this.computeSize();
        if (this.debugLogging) {
            LOG.debug("computeSize: " + size);
        }

        return size;
    }

    final void layoutComposite(Composite composite, boolean flushCache) {
        Rectangle bounds = composite.getClientArea();
        if (this.debugLogging) {
            LOG.debug("layout: " + bounds);
        }

        this.updateChildren(composite, flushCache);
        // Lays out into the client area after refreshing child sizes, with the origin at the
        // client area's corner.
        this.layoutArea(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    private void layoutArea(int x, int y, int width, int height) {
        // Margins are removed first so the tracks fit inside the outer insets, which
        // setControlBounds adds back around each control.
        Padding margins = this.computeMargins();
        x += margins.left;
        y += margins.top;
        width -= margins.left + margins.right;
        height -= margins.top + margins.bottom;
        // Each offset array has one more entry than tracks, so a cell spans from entry i to entry
        // i + span.
        int[] columnSizes = this.computeTrackSizes(width, x);
        int[] rowSizes = this.computeTrackSizesY(height, y);
        for (Control control : (List<Control>) this.controls) {
            this.setControlBounds(control, columnSizes, rowSizes);
        }
        // Nested grids get exactly their cell's rectangle and recurse, applying their own margins;
        // they do not re-measure but rely on the sizes this grid cached in updateChildren.
        for (Map.Entry entry : (Set<Map.Entry>) this.childGrids.entrySet()) {
            GridLayoutHelper h = (GridLayoutHelper) entry.getKey();
            GridCell cell = (GridCell) entry.getValue();
            int left = columnSizes[cell.getColumn()];
            int top = rowSizes[cell.getRow()];
            h.layoutArea(left, top, columnSizes[cell.getColumn() + cell.getWidth()] - left, rowSizes[cell.getRow() + cell.getHeight()] - top);
        }
    }

    final boolean flushCache(Control control) {
        // Drops the size cached in the control's GridCell; the result is true on every call.
        layoutDataOf(control).clearCachedSize();
        return true;
    }

    private int addRowSpec(int size, StretchMode mode, @Nullable ItemGroup group) {
        UiThread.checkSwtThread();
        // A null mode is rejected before the row is added; the returned value is the new row's
        // index.
        if (mode == null) {
            throw new NullPointerException("stretchValue must not be null");
        } else {
            this.rows.add(new LayoutCell(size, mode, group));
            return this.rows.size() - 1;
        }
    }

    private int addColumnSpec(int size, StretchMode mode, @Nullable ItemGroup group) {
        UiThread.checkSwtThread();
        // Returns the new column's index, the one to pass to place methods.
        this.columns.add(new LayoutCell(size, mode, group));
        return this.columns.size() - 1;
    }

    // The label takes the given column, the control starts two columns to the right of it.
    private void placeItemInternal(@NotNull FormField w, int row, int column, int width, int height, boolean fill) {
        // The label is a single cell without horizontal grow, even when the field spans several
        // rows.
        this.placeFull(w.getLabelControl(), row, column, 1, 1, false, true, false, true);
        column += 2;
        // The control grows horizontally and spans right only when it covers more than one row;
        // fill, from grabsHorizontalSpace, sets spanDown.
        boolean grow = height > 1;
        this.placeFull(w.getControl(), row, column, height, width, grow, true, grow, fill);
    }

    private void updateChildren(Composite composite, boolean flushCache) {
        Iterator it = this.controls.iterator();

        Control c;
        // Drops disposed or reparented controls so later passes no longer size or position them.
        while (it.hasNext()) {
            c = (Control) it.next();
            if (c.isDisposed() || c.getParent() != composite) {
                it.remove();
            }
        }

        // Every child of the composite, including controls placed in nested grids that share it,
        // must carry a GridCell, otherwise layoutDataOf throws.
        for (Control c2 : composite.getChildren()) {
            GridCell cell = layoutDataOf(c2);
            cell.measure(c2, flushCache);
            if (this.debugLogging) {
                LOG.debug(" " + Debug.describe(c2) + " at column=" + cell.getColumn() + "/row=" + cell.getRow() + ": " + cell.getCachedSize());
            }
        }

        // Each nested grid is measured as a whole into its cell's cached size.
        for (Map.Entry entry : (Set<Map.Entry>) this.childGrids.entrySet()) {
            GridLayoutHelper h = (GridLayoutHelper) entry.getKey();
            GridCell cell = (GridCell) entry.getValue();
            cell.measureFrom(h, flushCache);
            if (this.debugLogging) {
                LOG.debug(" " + Debug.describe(h) + " at column=" + cell.getColumn() + "/row=" + cell.getRow() + ": " + cell.getCachedSize());
            }
        }
    }

    private LayoutCell columnSpec(int index) {
        return (LayoutCell) this.columns.get(index);
    }

    private LayoutCell rowSpec(int index) {
        return (LayoutCell) this.rows.get(index);
    }

    // Spreads the space left over from the available size evenly over the stretch-on-resize tracks.
    private void distributeExtra(int availableSize, int[] sizes, List tracks) {
        int stretched = countFill(tracks);
        // Without stretch-on-resize tracks the sizes stay unchanged.
        if (stretched != 0) {
            int width = 0;
            for (int size : sizes) {
                width += size;
            }

            // Example: available 300, sizes [50, 100, 50] with tracks 0 and 2 stretching gives
            // plus 50 and [100, 100, 50 + 50]; at 301 plus is 50.5 and the truncated share leaves
            // 1 pixel unassigned.
            double plus = (double) (availableSize - width) / stretched;
            int index = 0;

            for (LayoutCell col : (List<LayoutCell>) tracks) {
                int diff = col.getStretch() == StretchMode.STRETCH_ON_RESIZE ? 1 : 0;
                // Math.max keeps tracks from shrinking when the available size is below the total
                // (plus negative), so content then overflows instead.
                sizes[index] = Math.max(sizes[index] + (int) (plus * (double) diff), sizes[index]);
                ++index;
            }
        }
    }

    private int[] computeSizes(List tracks, PointMeasurer measurer) {
        int[] sizes = new int[tracks.size()];
        int index = 0;

        for (LayoutCell cell : (List<LayoutCell>) tracks) {
            int size = cell.getSize();
            // A positive size is exact for NO_STRETCH and a minimum for the stretch modes; size 0
            // means content decides, e.g. an empty size-0 track gets 0.
            if (size > 0) {
                if (cell.getStretch() == StretchMode.NO_STRETCH) {
                    sizes[index] = size;
                } else {
                    sizes[index] = Math.max(size, this.maxSizeOfSpan(cell, measurer));
                }
            } else {
                sizes[index] = this.maxSizeOfSpan(cell, measurer);
            }
            ++index;
        }

        return sizes;
    }

    private int maxSizeOfSpan(LayoutCell cell, PointMeasurer measurer) {
        int size = 0;

        Iterator components = cell.iterateComponents();
        while (components.hasNext()) {
            Control control = (Control) components.next();
            // Only the single-track controls registered on this track are visited here.
            if (this.skipInvisible && !control.getVisible()) {
                continue;
            }
            // Measures the control into its GridCell before its preferred size is read.
            layoutDataOf(control).measure(control, false);
            size = Math.max(measurer.measure(preferredSize(control)), size);
        }

        Iterator children = cell.childIterator();
        while (children.hasNext()) {
            // Nested grids registered on the track count with their cached whole-grid size.
            GridLayoutHelper h = (GridLayoutHelper) children.next();
            GridCell layoutData = this.layoutDataFor(h);
            layoutData.measureFrom(h, false);
            size = Math.max(measurer.measure(layoutData.getCachedSize()), size);
        }

        return size;
    }

    private int[] computeTrackSizes(int availableSize, int offset) {
        // Same sizing as computeSize, then available width goes to stretch-on-resize columns and
        // sizes become edges starting at offset.
        int[] columnSizes = this.computeSizes(this.columns, widthMeasure);

        for (Control control : (List<Control>) this.controls) {
            GridCell layoutData = layoutDataOf(control);
            int columns = layoutData.getWidth();
            if (columns > 1) {
                this.growTrack(widthMeasure.measure(preferredSize(control)), this.columns, layoutData.getColumn(), columns, columnSizes);
            }
        }

        for (Map.Entry entry : (Set<Map.Entry>) this.childGrids.entrySet()) {
            GridCell cell = (GridCell) entry.getValue();
            int columns = cell.getWidth();
            if (columns > 1) {
                this.growTrack(widthMeasure.measure(cell.getCachedSize()), this.columns, cell.getColumn(), columns, columnSizes);
            }
        }

        this.distributeExtra(availableSize, columnSizes, this.columns);
        return cumulativeOffsets(columnSizes, offset);
    }

    private int[] computeTrackSizesY(int availableSize, int offset) {
        // Row counterpart of computeTrackSizes, using heights.
        int[] rowSizes = this.computeSizes(this.rows, heightMeasure);

        for (Control control : (List<Control>) this.controls) {
            GridCell layoutData = layoutDataOf(control);
            int rows = layoutData.getHeight();
            if (rows > 1) {
                this.growTrack(heightMeasure.measure(preferredSize(control)), this.rows, layoutData.getRow(), rows, rowSizes);
            }
        }

        for (Map.Entry entry : (Set<Map.Entry>) this.childGrids.entrySet()) {
            GridCell cell = (GridCell) entry.getValue();
            int rows = cell.getHeight();
            if (rows > 1) {
                this.growTrack(heightMeasure.measure(cell.getCachedSize()), this.rows, cell.getRow(), rows, rowSizes);
            }
        }

        this.distributeExtra(availableSize, rowSizes, this.rows);
        return cumulativeOffsets(rowSizes, offset);
    }

    // Widens the stretchable tracks under a spanning cell until together they reach its preferred size.
    // Stretch-on-resize tracks take the extra space if there are any, else the stretch-if-required ones;
    // the last of them receives the rounding remainder.
    private void growTrack(int preferred, List tracks, int index, int span, int[] sizes) {
        int grow = 0;
        int ifRequired = 0;
        int total = 0;
        int i = 0;

        // Counts the stretch kinds and sums the current sizes over the span; place-time bounds
        // checks keep index + span within the list.
        for (int j = index; i < span; ++j) {
            LayoutCell track = (LayoutCell) tracks.get(j);
            StretchMode stretch = track.getStretch();
            if (stretch == StretchMode.STRETCH_ON_RESIZE) {
                ++grow;
            } else if (stretch == StretchMode.STRETCH_IF_REQUIRED) {
                ++ifRequired;
            }

            total += sizes[j];
            ++i;
        }

        // Only the shortfall is distributed: preferred 100 over sizes [30, 10, 20] gives extra 40.
        int extra = preferred - total;
        if (extra <= 0) {
            return;
        }
        // With no stretchable track in the span the tracks stay as they are.
        if (grow == 0 && ifRequired == 0) {
            return;
        }
        int div = grow > 0 ? grow : ifRequired;
        int rest = extra;
        int remaining = div;
        int step = 0;
        for (i = index; step < span; ++i) {
            LayoutCell track = (LayoutCell) tracks.get(i);
            StretchMode stretch = track.getStretch();
            // A track takes a share if it stretches on resize, or if it stretches only when
            // required and the span has no stretch-on-resize track.
            if (stretch != StretchMode.NO_STRETCH && (stretch != StretchMode.STRETCH_IF_REQUIRED || grow <= 0)) {
                int delta = extra / div;
                rest -= delta;
                // Trace with extra 41 over two growing tracks: the first gets 20, the last gets 20
                // plus the remaining 1, so the total matches exactly.
                if (--remaining == 0) {
                    delta += rest;
                }

                sizes[i] += delta;
            }
            ++step;
        }
    }

    private void setControlBounds(Control control, int[] columnSizes, int[] rowSizes) {
        GridCell layoutData = layoutDataOf(control);
        // Offsets are content-only; the inset is added around the box below.
        Point size = preferredSize(control);
        int left = columnSizes[layoutData.getColumn()];
        int contentWidth = size.x;
        int width;
        // a negative span holds a fixed content size for a single track
        if (layoutData.getWidth() < 0) {
            contentWidth = -layoutData.getWidth();
            width = columnSizes[layoutData.getColumn() + 1] - left;
        } else {
            width = columnSizes[layoutData.getColumn() + layoutData.getWidth()] - left;
        }

        int top = rowSizes[layoutData.getRow()];
        int contentHeight = size.y;
        int height;
        if (layoutData.getHeight() < 0) {
            contentHeight = -layoutData.getHeight();
            height = rowSizes[layoutData.getRow() + 1] - top;
        } else {
            height = rowSizes[layoutData.getRow() + layoutData.getHeight()] - top;
        }

        // Example: edge 10, width 50, insets 2 on each side give bounds from x 8 with width 54, so
        // the inset overhangs the track while the content lines up with it.
        Padding padding = Layouts.getInset(control);
        int horizontalPadding = padding.left + padding.right;
        int verticalPadding = padding.top + padding.bottom;
        int widthWithPadding = width + horizontalPadding;
        int heightWithPadding = height + verticalPadding;
        int contentWidthWithPadding = contentWidth + horizontalPadding;
        int contentHeightWithPadding = contentHeight + verticalPadding;
        int leftWithoutPadding = left - padding.left;
        int topWithoutPadding = top - padding.top;
        Layouts.setBoundsAligned(control, contentWidthWithPadding, contentHeightWithPadding, leftWithoutPadding, topWithoutPadding, widthWithPadding, heightWithPadding,
                layoutData.isGrowVertically(), layoutData.isSpanDown(), layoutData.isGrowHorizontally(), layoutData.isSpanRight());
        if (this.debugLogging) {
            LOG.debug(" set bounds for " + Debug.describe(control) + ": " + new Rectangle(leftWithoutPadding, topWithoutPadding, widthWithPadding, heightWithPadding));
        }
    }

    @NotNull
    private GridCell layoutDataFor(GridLayoutHelper h) {
        // Present for every grid reached through a track's child list, because placeGridFull
        // registers both together.
        GridCell layoutData = (GridCell) this.childGrids.get(h);
        return layoutData;
    }

    @NotNull
    private static GridCell layoutDataOf(Control control) {
        Object data = control.getLayoutData();
        if (data == null) {
            throw new RegistrationException(Debug.describe(control));
        } else {
            GridCell layoutData = (GridCell) data;
            return layoutData;
        }
    }

    private static Point preferredSize(Control control) {
        // The size cached by Layouts wins; the GridCell's cached size is the fallback.
        Point cachedSize = Layouts.getCachedSize(control);
        if (cachedSize == null) {
            cachedSize = layoutDataOf(control).getCachedSize();
        }

        Padding padding = Layouts.getInset(control);
        // Insets are removed so tracks are sized on content alone, clamped at 0; cached 120 x 30
        // with 2-pixel insets gives 116 x 26.
        return new Point(Math.max(cachedSize.x - padding.left - padding.right, 0), Math.max(cachedSize.y - padding.top - padding.bottom, 0));
    }

    /**
     * Only stretch-on-resize tracks count; stretch-if-required tracks take no resize space.
     */
    private static int countFill(List tracks) {
        int count = 0;

        for (LayoutCell col : (List<LayoutCell>) tracks) {
            if (col.getStretch() == StretchMode.STRETCH_ON_RESIZE) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Sizes [40, 60] from start 5 give edges [5, 45, 105].
     */
    private static int[] cumulativeOffsets(int[] sizes, int start) {
        int[] offsets = new int[sizes.length + 1];
        offsets[0] = start;

        for (int i = 1; i < offsets.length; ++i) {
            offsets[i] = offsets[i - 1] + sizes[i - 1];
        }

        return offsets;
    }

    /**
     * Total of all track sizes; an empty array gives 0.
     */
    private static int sumArray(int[] sizes) {
        int sum = 0;
        int[] v = sizes;
        int k = sizes.length;
        for (int i = 0; i < k; ++i) {
            int size = v[i];
            sum += size;
        }

        return sum;
    }
}
