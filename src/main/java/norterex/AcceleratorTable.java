/*
 * Wraps an SWT virtual Table that shows a list of row objects, with one column for each visible
 * column definition kept in a ColumnStateModel, plus optional sorting, hyperlink cells, tooltips
 * and a popup menu of column names. Options and columns are given first, and build() then creates
 * the widget, its columns and its listeners; most other methods need the widget to exist. Rows
 * live in the rows list, and the widget fetches each item lazily through SetData events, which
 * ColumnEventListener routes to onSetData so that each column definition can fill its cell.
 * Replacing, re-sorting or refreshing rows clears items, packs or resizes columns and restores the
 * selection by object, then notifies row, check and selection listeners; suspendUpdates holds back
 * only the selection notifications. Column visibility, order, widths and sort order can be read
 * from and written to a ColumnSettings store.
 */
package norterex;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AcceleratorTable
implements Disposable {
    static final Logger2 log = LoggerFactory.getLogger("q.table");
    /**
     * Upper limit on how many leading rows redrawVisibleRows forces to load before packing. It is
     * read from the system property table.minRowCountToLoad through SystemProps.getIntProperty,
     * with the bounds and default passed here.
     */
    private static final int minRowCountToLoad = SystemProps.getIntProperty("table.minRowCountToLoad", 0, 10000, 50);
    /**
     * Shared by all instances. It stays null off Windows or when the lookup fails, and
     * invokeFocusIndex sets it back to null after the first failed call, so moving the focus row
     * then stops for every table.
     */
    private static Method setFocusIndexMethod;
    /**
     * Holds every added column definition with its visibility and stored widths. build() and
     * rebuildColumns create SWT columns only for its visible entries.
     */
    private final ColumnStateModel columnSet = new ColumnStateModel();
    private final List<EnabledStateListener> enabledListeners = new ArrayList<>();
    private final List<RowContentListener> rowListeners = new ArrayList<>();
    private final List<RowCheckStateListener> checkListeners = new ArrayList<>();
    private final List<RowSelectionListener> selectionListeners = new ArrayList<>();
    private final Composite parent;
    private final boolean sortable;
    /**
     * Supplies the selected and unselected column names that storeColumnLayout saves and
     * rebuildColumnMenu turns into menu items.
     */
    final NamedItemSelection columnStates = new NamedItemSelection(this);
    /**
     * Used only by replaceRows, to decide whether the new row list is the old one minus the
     * selected row. It compares by identity unless changed.
     */
    private Equivalence equality = Equivalence.IDENTITY;
    /**
     * Consulted before the sorter's comparator. rowComparator reads this field on each compare, so
     * it may change after build(), but rows are reordered only by the next replaceRows or resort.
     */
    private Comparator customComparator;
    private CellColorProvider cellHandler;
    @NotNull
    private List rows = Collections.emptyList();
    /**
     * False until the first replaceRows. Until then, widths measured by packing or resizing are
     * not stored in columnSet, so widths taken from an empty table do not overwrite stored ones.
     */
    private boolean rowsLoaded;
    /**
     * Refreshed at the end of each rebuildColumns, after redraw has been switched back on.
     */
    Refreshable3 columnChangeListener;
    private boolean checkable;
    private boolean singleColumn;
    private boolean headerVisible = true;
    /**
     * Null until build(). The option setters assert this, and most other methods dereference it,
     * so they need build() to have run first.
     */
    Table table;
    /**
     * Null unless the table is sortable, in which case replaceRows keeps the order of the given
     * list.
     */
    private Comparator rowComparator;
    private TableSorter sorter;
    private boolean autoPack = true;
    private boolean movableColumns = true;
    private boolean resizableColumns = true;
    boolean dirty;
    /**
     * Counts open suspendUpdates calls and the body of replaceRows. While it is above zero,
     * notifySelectionListeners does nothing.
     */
    private int suspendCount;
    /**
     * May be set only once. Hyperlink clicks are ignored while it is null.
     */
    private ActionRegistry linkHandler;
    @Nullable
    Listener mouseListener;
    @Nullable
    Menu contextMenu;
    @Nullable
    PopupMenuShower contextMenuListener;
    @Nullable
    Menu columnMenu;
    @Nullable
    Point lastPoint;
    /**
     * Whether a right click gives the table the focus before its menu opens, so that the menu's
     * actions work on this table.
     */
    boolean focusOnMouse = true;
    /**
     * build() creates it for the table with SWT.CURSOR_HAND unless one already exists. The
     * hyperlink listener switches it with setWaiting.
     */
    private WaitCursorHandle cursorManager;
    /**
     * Nesting depth used by setRedrawEnabled.
     */
    private int redrawDepth;
    // Configuration given before build() and applied at its end.
    private int initialRows;
    private int initialChars;
    @Nullable
    private SortOrderSpec[] initialSortOrder;
    @Nullable
    private ColumnSettings initialLayout;

    // Table.setFocusIndex is not public on Windows, so it is looked up reflectively.
    static {
        if (Platform2.isWindows()) {
            try {
                setFocusIndexMethod = Table.class.getDeclaredMethod("setFocusIndex", int.class);
                setFocusIndexMethod.setAccessible(true);
            }
            catch (NoSuchMethodException noSuchMethodException) {
                // The failure is logged and setFocusIndexMethod stays null, which turns
                // invokeFocusIndex into a no-op.
                log.error(noSuchMethodException.getMessage(), (Throwable)noSuchMethodException);
            }
        }
    }

    /**
     * Registers the two auxiliary foreground color keys with the registry as system colors.
     */
    public static void registerDefaults(ColorRegistry colorRegistry) {
        colorRegistry.putSystemColor("table.auxiliary.foregroundDark", 16);
        colorRegistry.putSystemColor("table.auxiliary.foregroundLight", 15);
    }

    /**
     * The flag fixes sortability for the table's whole lifetime. The widget is not created here
     * but in build(), on the given parent.
     */
    public AcceleratorTable(boolean bl, @NotNull Composite composite) {
        this.sortable = bl;
        this.parent = composite;
    }

    @Override
    public boolean isDisposed() {
        // Returns false before build() as well as while the widget lives.
        return this.table != null && this.table.isDisposed();
    }

    public boolean isSortable() {
        return this.sortable;
    }

    public int getRowCount() {
        // Equals rows.size() once replaceRows has set the item count.
        return this.table.getItemCount();
    }

    public List getRows() {
        // A read-only view of the current list. After replaceRows, a view taken earlier still
        // shows the old list, while resort's in-place sort shows through it.
        return Collections.unmodifiableList(this.rows);
    }

    public void setRows(@NotNull List list) {
        // Neither forced nor keeping the scroll position, so a list that equals the current rows
        // after sorting changes nothing.
        this.replaceRows(list, false, false);
    }

    /**
     * The first flag forces the update even when the sorted list equals the current rows. The
     * second keeps the first selected row at the same distance from the top of the view. The list
     * is copied and sorted with rowComparator before the comparison. Items are then cleared so the
     * virtual table fetches them again, the selection is restored by object, and listeners are
     * told only after the swap.
     */
    public void replaceRows(@NotNull List list, boolean bl, boolean bl2) {
        ArrayList<Object> arrayList = new ArrayList<Object>(list);
        if (this.rowComparator != null && arrayList.size() > 0) {
            try {
                arrayList.sort(this.rowComparator);
            }
            catch (IllegalArgumentException illegalArgumentException) {
                // A sort that throws is logged, and the update goes on with the copied list.
                log.error("error sorting " + arrayList.size() + " rows by " + this.sorter.toString(), (Throwable)illegalArgumentException);
            }
        }
        List<Object> list2 = this.getRows();
        // List equality compares element by element with equals, so a new list of equal rows in
        // the same order is ignored unless the update is forced.
        if (!bl && arrayList.equals(list2)) {
            return;
        }
        List<Object> list3 = this.getSelectedRows();
        int n = -1;
        if (bl2 && !list3.isEmpty()) {
            int n2 = this.table.getTopIndex();
            int n3 = list2.indexOf(list3.get(0));
            // The selected rows come from the current rows, so each one is found.
            Assertions.check(n3 >= 0);
            // Example: a top index of 10 and the first selected row at old index 14 give an offset
            // of 4. If that row lands at new index 20, the new top index is 16. If the row is
            // gone, or the result is negative, the top index is left alone.
            int n4 = n3 - n2;
            int n5 = arrayList.indexOf(list3.get(0));
            n = n5 >= 0 ? n5 - n4 : -1;
        }
        List<Object> list4 = list3;
        // Detects removal of the single selected row. The new list must be exactly one shorter,
        // and the elements before the selected index must match one to one under equality.
        // Elements past that index are compared with the old element one position further on. When
        // all of this holds, the row that moved into the removed row's place is selected, instead
        // of the selection being cleared.
        if (list3.size() == 1 && arrayList.size() > 0 && arrayList.size() == list2.size() - 1) {
            int n6 = this.getSelectionIndex();
            Assertions.check(n6 >= 0);
            if (list2.get(n6) == list3.get(0)) {
                boolean bl3 = true;
                int n7 = arrayList.size();
                for (int n8 = 0; n8 < n7; ++n8) {
                    if (n8 < n6) {
                        if (this.equality.areEqual(list2.get(n8), arrayList.get(n8))) continue;
                        bl3 = false;
                        break;
                    }
                    if (n8 <= n6 || this.equality.areEqual(list2.get(n8 + 1), arrayList.get(n8))) continue;
                    bl3 = false;
                    break;
                }
                if (bl3) {
                    // Example: old [a, b, c, d] with c selected at 2 and new [a, b, d] selects d
                    // at index 2. With d selected at 3 and new [a, b, c], index 3 is past the end,
                    // so c at index 2 is selected.
                    list4 = Collections.singletonList(arrayList.get(n6 < arrayList.size() ? n6 : n6 - 1));
                }
            }
        }
        // Raising suspendCount keeps selectOnly below from notifying selection listeners halfway
        // through the swap; one event goes out afterwards if needed.
        ++this.suspendCount;
        try {
            this.rows = arrayList;
            this.rowsLoaded = true;
            // Setting the count and clearing all items makes the virtual table request every shown
            // item again through SetData.
            this.table.setItemCount(arrayList.size());
            this.table.clearAll();
            // With autoPack, the columns are fitted to the new content. Otherwise stored widths
            // are applied, a step that is skipped for an empty list.
            if (this.autoPack) {
                this.packColumns();
            } else if (arrayList.size() > 0) {
                this.refreshColumns();
            }
            if (n >= 0) {
                this.table.setTopIndex(n);
            }
            // The selection is restored by object, so rows that are no longer present drop out of
            // it.
            this.selectOnly(list4);
        }
        finally {
            --this.suspendCount;
        }
        this.notifyRowsChanged();
        // A selection event goes out only if the selected objects differ from those before, as
        // compared with List.equals.
        if (!Objects.equals(list3, this.getSelectedRows())) {
            this.fireSelectionEvent();
        }
    }

    public Control getControl() {
        return this.table;
    }

    public Control getWidget() {
        return this.table;
    }

    public Table getTable() {
        return this.table;
    }

    public int getSelectionCount() {
        return this.table.getSelectionCount();
    }

    public int[] getSelectionIndices() {
        return this.table.getSelectionIndices();
    }

    public int getSelectionIndex() {
        return this.table.getSelectionIndex();
    }

    /**
     * Returns the smallest selected index, or -1 when nothing is selected; for example, selected
     * indices {7, 3, 5} give 3.
     */
    public int getFirstSelectedIndex() {
        int[] nArray = this.table.getSelectionIndices();
        int n = -1;
        for (int n2 : nArray) {
            if (n < 0) {
                n = n2;
                continue;
            }
            n = Math.min(n, n2);
        }
        return n;
    }

    /**
     * Returns null unless exactly one row is selected.
     */
    @Nullable
    public Object getSelectedRow() {
        if (this.table.getSelectionCount() != 1) {
            return null;
        }
        return this.rows.get(this.table.getSelectionIndex());
    }

    /**
     * Maps each selected index to its row object, in the order the table reports the indices. The
     * result cannot be modified.
     */
    public List getSelectedRows() {
        ArrayList<Object> arrayList = new ArrayList<Object>(this.table.getSelectionCount());
        for (int n : this.table.getSelectionIndices()) {
            arrayList.add(this.rows.get(n));
        }
        return Collections.unmodifiableList(arrayList);
    }

    public void addColumn(@NotNull TableModel ue) {
        this.addColumn(ue, true);
    }

    public void addColumn(@NotNull TableModel ue, boolean bl) {
        // Only records the definition in columnSet. SWT columns are made from it by build() or,
        // for a table already built, by the next rebuildColumns.
        this.columnSet.addColumn(ue, bl);
    }

    public void addColumn(@NotNull TableModel ue, boolean bl, int n) {
        this.columnSet.addColumn(ue, bl, n);
    }

    public void setAutoPack(boolean bl) {
        // Like the other build options below, this may only be set before build() creates the
        // table.
        Assertions.check(this.table == null);
        this.autoPack = bl;
    }

    public void enableCheck() {
        Assertions.check(this.table == null);
        this.checkable = true;
    }

    public void enableSingleColumn() {
        Assertions.check(this.table == null);
        this.singleColumn = true;
    }

    public void setHeaderVisible(boolean bl) {
        Assertions.check(this.table == null);
        this.headerVisible = bl;
    }

    public void setMovableColumns(boolean bl) {
        Assertions.check(this.table == null);
        this.movableColumns = bl;
    }

    public void setResizableColumns(boolean bl) {
        Assertions.check(this.table == null);
        this.resizableColumns = bl;
    }

    public boolean isEnabled() {
        return this.table.isEnabled();
    }

    public void setEnabled(boolean bl) {
        // Listeners hear only real changes; setting the current state again does nothing.
        if (this.table.isEnabled() == bl) {
            return;
        }
        this.table.setEnabled(bl);
        for (EnabledStateListener enabledStateListener : this.enabledListeners) {
            enabledStateListener.enabledStateChanged();
        }
    }

    public void setComparator(@Nullable Comparator comparator) {
        this.customComparator = comparator;
    }

    @Nullable
    public CellColorProvider getCellHandler() {
        return this.cellHandler;
    }

    public void setCellHandler(@Nullable CellColorProvider colorProvider4) {
        this.cellHandler = colorProvider4;
    }

    /**
     * Creates the widget and may run at most once, after all options and columns have been given.
     * Columns are created before hyperlink detection, packing and the header listeners. The
     * initial sort order is applied before the stored layout.
     */
    public void build() {
        Assertions.check(this.table == null);
        int n = 66304;
        // The border bit 0x800 is added unless the parent's miratra.border data is the
        // Boolean.FALSE object itself.
        if (this.parent.getData("miratra.border") != Boolean.FALSE) {
            n |= 0x800;
        }
        n |= 0x10000000;
        int n2 = this.checkable ? 4 : 2;
        this.table = new Table(this.parent, n |= n2);
        // On macOS, alternating row colors are switched on through the Cocoa view.
        if (Platform2.isMac()) {
            this.enableAlternatingRows(this.table);
        }
        this.table.setHeaderVisible(this.headerVisible);
        if (this.cursorManager == null) {
            this.cursorManager = WaitCursorManager.forControl(SWT.CURSOR_HAND, this.table);
        }
        // A single listener receives the virtual-data, owner-draw and selection events and passes
        // them back to this table.
        ColumnEventListener columnEventListener = new ColumnEventListener(this);
        this.table.addListener(SWT.SetData, columnEventListener);
        this.table.addListener(SWT.EraseItem, columnEventListener);
        this.table.addListener(SWT.MeasureItem, columnEventListener);
        this.table.addListener(SWT.PaintItem, columnEventListener);
        this.table.addListener(SWT.Selection, columnEventListener);
        if (this.sortable) {
            // The sorter gets resort() as its callback.
            this.sorter = new TableSorter(this.table, () -> this.resort());
            Comparator comparator = this.sorter.getComparator();
            // Rows are ordered by the custom comparator first, and by the sorter's column
            // comparator only on a tie. For example, a custom comparator that returns 0 for two
            // rows leaves their order to the sorted columns.
            this.rowComparator = (object, object2) -> {
                if (this.customComparator != null) {
                    int n3 = this.customComparator.compare(object, object2);
                    if (n3 != 0) {
                        return n3;
                    }
                }
                return comparator.compare(object, object2);
            };
        }
        // The first visible column must be left-aligned; the check runs on that column only.
        boolean bl = true;
        for (TableModel ue : (Collection<TableModel>)this.columnSet.getColumnKeys()) {
            if (!this.columnSet.getState(ue).isVisible()) continue;
            TableColumn tableColumn = this.createColumn(ue);
            if (!bl) continue;
            Assertions.check(tableColumn.getAlignment() == 16384);
            bl = false;
        }
        this.detectHyperlinks();
        if (this.singleColumn) {
            // Single-column mode needs exactly one column and none hidden. That column is then
            // sized by setupSingleColumn instead of being packed, and no column menu is made.
            Assertions.check(this.columnSet.getColumnCount() == 1);
            Assertions.check(this.columnSet.getHiddenCount() == 0);
            this.setupSingleColumn();
        } else {
            // No rows can exist yet, so packing fits only the headers and stores no widths.
            this.packColumns();
            this.columnMenu = new Menu(this.table.getShell(), 8);
        }
        this.installHeaderListeners();
        // Both bindings use the platform's primary modifier, one with A and one with C.
        this.addKeyBinding(new RefreshColumnsAction(this), Accelerator.of(SWT.MOD1, 'A'));
        this.addKeyBinding(new RefreshNameAction(this), Accelerator.of(SWT.MOD1, 'C'));
        // The width hint is initialChars times the DPI factor. The height is the header plus
        // initialRows item heights; for example, 10 rows of 20 px under a 25 px header give 225.
        if (this.initialRows > 0) {
            Layouts.storePreferredSize(this.table, this.table.computeSize(this.initialChars * DpiUtil.getDpiFactor(this.table), this.table.getHeaderHeight() + this.table.getItemHeight() * this.initialRows));
        }
        if (this.initialSortOrder != null) {
            this.setSortOrder(Arrays.asList(this.initialSortOrder));
        }
        if (this.initialLayout != null) {
            this.bindColumnLayout(this.initialLayout);
        }
    }

    /**
     * Like setPreferredSize(int, int), for a table that build() creates later: n rows high and n2
     * characters wide.
     */
    public void setInitialSize(int n, int n2) {
        Assertions.check(this.table == null);
        this.initialRows = n;
        this.initialChars = n2;
    }

    /**
     * The sort order that build() applies. Unknown column IDs are ignored, as in setSortOrder.
     */
    public void setSortOrders(@NotNull SortOrderSpec... sortOrderSpecs) {
        Assertions.check(this.table == null);
        this.initialSortOrder = sortOrderSpecs;
    }

    /**
     * The stored layout that build() binds, after the initial sort order, so that a stored sort
     * wins.
     */
    public void setColumnSettings(@NotNull ColumnSettings store) {
        Assertions.check(this.table == null);
        this.initialLayout = store;
    }

    /**
     * Sorts the current rows in place with rowComparator, clears items so they are fetched in the
     * new order, and selects the previously selected objects again.
     */
    public void resort() {
        List<Object> list = this.getSelectedRows();
        this.rows.sort(this.rowComparator);
        this.table.clearAll();
        if (this.autoPack) {
            this.packColumns();
        }
        this.setSelectedItems(list);
    }

    void notifyCheckChanged() {
        for (RowCheckStateListener rowCheckStateListener : this.checkListeners) {
            rowCheckStateListener.rowCheckStateChanged();
        }
    }

    /**
     * Calls build(), which asserts that no table exists yet, then sets the preferred size in
     * pixels.
     */
    public void scrollTo(@NotNull Point point) {
        this.build();
        Layouts.setPreferredSize(this.table, point);
    }

    /**
     * n is the number of rows and n2 the width in characters; build() runs first and asserts that
     * the table does not yet exist. Example: 12 rows and 40 characters at DPI factor 2 give a
     * width hint of 80 and a height of the header plus 12 item heights.
     */
    public void setPreferredSize(int n, int n2) {
        this.build();
        Layouts.storePreferredSize(this.table, this.table.computeSize(n2 * DpiUtil.getDpiFactor(this.table), this.table.getHeaderHeight() + this.table.getItemHeight() * n));
    }

    /**
     * Preferred size in pixels. Builds the table first unless that has already been done.
     */
    public void setPreferredSize(@NotNull Point point) {
        if (this.table == null) {
            this.build();
        }
        Layouts.setPreferredSize(this.table, point);
    }

    /**
     * The action runs on a plain left double-click and on the Enter key binding.
     */
    public void addActivationHandler(@NotNull UiAction yc) {
        this.attachActivationHandler(yc);
        this.addKeyBinding(yc, Accelerator.of(0, SWT.CR));
    }

    public void attachActivationHandler(@NotNull UiAction yc) {
        this.table.addListener(SWT.MouseDoubleClick, event -> {
            if (DpiUtil.isPlainLeftClick(event)) {
                yc.performWithoutWidget();
            }
        });
    }

    public void markDirty() {
        this.dirty = true;
    }

    /**
     * Does nothing for an empty table.
     */
    public void selectFirst() {
        List list = this.getRows();
        if (list.isEmpty()) {
            return;
        }
        this.selectItems(Collections.singleton(list.get(0)));
    }

    public void addSelectionListener(@NotNull RowSelectionListener rowSelectionListener) {
        this.selectionListeners.add(rowSelectionListener);
    }

    public void addCheckListener(@NotNull RowCheckStateListener rowCheckStateListener) {
        this.checkListeners.add(rowCheckStateListener);
    }

    /**
     * A negative index clears the selection. Otherwise the row at that index is selected by
     * object.
     */
    public void selectRow(int n) {
        if (n < 0) {
            this.selectOnly((Collection)Collections.emptySet());
            return;
        }
        this.selectItem(this.getRows().get(n));
    }

    public void selectItem(@Nullable Object object) {
        this.selectItems(object != null ? Collections.singleton(object) : Collections.emptyList());
    }

    /**
     * Objects that are not among the rows are skipped, and the table's setSelection replaces the
     * old selection.
     */
    public void selectItems(@NotNull Collection collection) {
        this.setSelectionIndices(this.indicesOf(collection));
    }

    /**
     * Unlike selectItems, this also moves the focus row to the selection. It does nothing when
     * both the request and the current selection are empty.
     */
    public void selectOnly(@NotNull Collection collection) {
        this.setSelectedItems(collection);
    }

    /**
     * If the object is already selected, the selection is kept and only scrolled to. Otherwise it
     * becomes the only selection and the focus row moves to it.
     */
    public void selectAndShow(@NotNull Object object) {
        if (this.getSelectedRows().contains(object)) {
            this.showItem(object);
            return;
        }
        this.selectItems(Collections.singleton(object));
        this.invokeFocusIndex();
    }

    public void setCellStyler(@Nullable PopupMenuShower popupMenuShower) {
        this.contextMenuListener = popupMenuShower;
    }

    public void applyAction(@NotNull ArgObjectFactory searchProvider) {
        this.applyAction(searchProvider, true);
    }

    /**
     * Hands this table, the provider and the flag to RowSearch.create; the one-argument form
     * passes true.
     */
    public void applyAction(@NotNull ArgObjectFactory searchProvider, boolean bl) {
        RowSearch.create(this, searchProvider, bl);
    }

    public void setSelectionItems(@NotNull Collection collection) {
        this.updateSelection(collection, null);
    }

    /**
     * Refreshes the given rows in place. Both collections must consist of current rows. Their
     * items are cleared so the virtual table fetches them again, the second collection (if given)
     * becomes the selection, and row and check listeners are notified.
     */
    public void updateSelection(@NotNull Collection collection, @Nullable Collection collection2) {
        Assertions.check(this.rows.containsAll(collection));
        Assertions.check(collection2 == null || this.rows.containsAll(collection2));
        this.table.clear(this.indicesOf(collection));
        if (collection2 != null) {
            this.selectOnly(collection2);
        }
        if (this.autoPack) {
            this.packColumns();
        }
        this.notifyRowsChanged();
        this.notifyCheckChanged();
    }

    public void addEnabledStateListener(@NotNull EnabledStateListener enabledStateListener) {
        this.enabledListeners.add(enabledStateListener);
    }

    public void registerAction(@NotNull UiAction yc) {
        ControlHelper.registerAction(yc, (Control)this.table);
    }

    public void addKeyBinding(@NotNull UiAction yc, @NotNull Accelerator accelerator) {
        ControlHelper.registerKeyBinding(yc, accelerator, (Control)this.table);
    }

    public void setFocus() {
        this.table.setFocus();
    }

    public void showFirstItem(@NotNull Collection collection) {
        if (collection.size() > 0) {
            this.showItem(collection.iterator().next());
        }
    }

    public void showItem(@NotNull Object object) {
        TableItem tableItem = this.table.getItem(this.indexOfRow(object));
        this.table.showItem(tableItem);
    }

    public Object getRow(int n) {
        return this.getRows().get(n);
    }

    public void redraw() {
        this.table.redraw();
    }

    public void addRowListener(RowContentListener rowContentListener) {
        this.rowListeners.add(rowContentListener);
    }

    /**
     * Applies the store now and writes the layout back into it when the widget is disposed.
     */
    public void bindColumnLayout(@NotNull ColumnSettings store) {
        this.applyColumnLayout(store);
        this.table.addListener(SWT.Dispose, event -> this.storeColumnLayout(store));
    }

    /**
     * Visibility and widths come from the store first, so the sort order is applied to the rebuilt
     * columns. Stored sort entries for columns that are not shown are skipped.
     */
    public void applyColumnLayout(@NotNull ColumnSettings store) {
        this.columnSet.applySettings(store);
        this.rebuildColumns();
        if (this.sorter != null) {
            this.setSortOrder(store.getSortOrders());
        }
    }

    /**
     * Saves all column names (visible ones first), the visible names, the sort order (null for a
     * table that is not sortable) and the column widths.
     */
    public void storeColumnLayout(@NotNull ColumnSettings store) {
        List list;
        if (this.sortable) {
            list = this.getSortOrder();
        } else {
            list = null;
        }
        List list1 = this.columnStates.getSelectedNames();
        List list2 = this.columnStates.getUnselectedNames();
        store.setColumns(CollectionUtils.concat(new List[]{list1, list2}), list1, list, this.getColumnLayout());
    }

    public List getColumnLayout() {
        return this.columnSet.getColumnWidths();
    }

    public List getAllColumns() {
        return new ArrayList<Object>(this.columnSet.getColumnKeys());
    }

    /**
     * Lists the definitions in the order the user sees the columns, which can differ from creation
     * order once columns have been moved.
     */
    public List getColumnDefinitions() {
        int[] columnOrder = this.table.getColumnOrder();
        ArrayList<TableModel> arrayList = new ArrayList<TableModel>(columnOrder.length);
        for (int n : columnOrder) {
            arrayList.add(this.getColumnDefinition(this.table.getColumn(n)));
        }
        return Collections.unmodifiableList(arrayList);
    }

    /**
     * Changes visibility in columnSet, then brings the SWT columns in line with it.
     */
    public void setVisibleColumns(@NotNull List list) {
        this.columnSet.setVisibleColumns(list);
        this.rebuildColumns();
    }

    /**
     * Column captions serve as IDs. createColumn sets the caption to getColumnTitle, which
     * findColumnDefinition matches, so these specs can be read back.
     */
    public List getSortOrder() {
        Assertions.check(this.sortable);
        ArrayList<SortOrderSpec> arrayList = new ArrayList<SortOrderSpec>();
        for (TableColumn tableColumn : (List<TableColumn>)this.sorter.getSortedColumns()) {
            arrayList.add(new SortOrderSpec(tableColumn.getText(), this.sorter.isDescending(tableColumn)));
        }
        return arrayList;
    }

    /**
     * An empty list keeps the sorter's current columns and only reapplies them. Otherwise the sort
     * is replaced, and unknown IDs are skipped. The table must be sortable, since the sorter
     * exists only then.
     */
    public void setSortOrder(List list) {
        if (list.isEmpty()) {
            this.sorter.updateTableSort();
        } else {
            this.applyColumnStates(list, true);
        }
    }

    /**
     * Unlike setSortOrder, an unknown column ID throws RegistrationException. Columns are packed
     * afterwards.
     */
    public void sortBy(@NotNull SortOrderSpec... sortOrderSpecs) {
        this.applyColumnStates(Arrays.asList(sortOrderSpecs), false);
        this.packColumns();
    }

    /**
     * Nothing happens when every item is already selected. Otherwise the listeners of event type
     * 13 are notified directly, as fireSelectionEvent does.
     */
    public void selectAll() {
        if (this.table.getSelectionCount() == this.table.getItemCount()) {
            return;
        }
        this.table.selectAll();
        this.table.notifyListeners(13, null);
    }

    /**
     * Asserted to be set at most once.
     */
    public void setLinkHandler(@NotNull ActionRegistry actionRegistry) {
        Assertions.check(this.linkHandler == null);
        this.linkHandler = actionRegistry;
    }

    /**
     * Each call must be balanced by resumeUpdates. While any call is outstanding, selection
     * listeners are not notified, and nothing is replayed on resume.
     */
    public void suspendUpdates() {
        Assertions.check(this.suspendCount < Integer.MAX_VALUE);
        ++this.suspendCount;
    }

    public void resumeUpdates() {
        Assertions.check(this.suspendCount > 0);
        --this.suspendCount;
    }

    public void fireSelectionEvent() {
        this.table.notifyListeners(13, null);
    }

    /**
     * Copies the selected rows as text, one line per row with cells separated by tabs, in display
     * column order.
     */
    public void copySelectionToClipboard() {
        List<Object> list = this.getSelectedRows();
        if (list.isEmpty()) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        List<TableModel> list2 = this.getColumnDefinitions();
        // Example with three columns: cells "a", "b", " " give "a\tb\n", while cells "a", " ", "c"
        // give "a\t \tc\n", because only a blank last cell is dropped.
        for (Object object : list) {
            int n2 = 0;
            int n3 = list2.size();
            for (TableModel ue : list2) {
                String string = ue.getLabel(object);
                // an empty trailing cell is left out
                if (!string.trim().isEmpty() || n2 != n3 - 1) {
                    if (n2 > 0) {
                        stringBuilder.append('\t');
                    }
                    stringBuilder.append(string);
                }
                ++n2;
            }
            stringBuilder.append('\n');
        }
        DpiUtil.copyToClipboard(stringBuilder.toString(), this.table.getDisplay());
    }

    public void setEmptyMessage(@Nullable String string) {
        ThemeHelper.setSkinClass(string, this.table);
    }

    /**
     * Creates a drag source on the table with operations n and the given transfers and listener.
     */
    public void addDragSource(int n, Transfer[] transferArray, DragSourceAdapter dragSourceAdapter) {
        DragSource dragSource = new DragSource((Control)this.table, n);
        dragSource.setTransfer(transferArray);
        dragSource.addDragListener(dragSourceAdapter);
    }

    /**
     * Returns the row under the point together with the bounds of cell n. It returns null when no
     * item is there or the point lies outside that cell; n must be a valid column index.
     */
    @Nullable
    public BlockSplit getCellAt(@NotNull Point point, int n) {
        TableItem tableItem = this.table.getItem(point);
        if (tableItem == null) {
            return null;
        }
        Assertions.check(MathUtil.inRange(0L, n, this.table.getColumnCount() - 1));
        Rectangle rectangle = tableItem.getBounds(n);
        if (!rectangle.contains(point)) {
            return null;
        }
        int n2 = this.table.indexOf(tableItem);
        return new BlockSplit(this.rows.get(n2), rectangle);
    }

    /**
     * Turns on tooltips with a value of one quarter of the display width, for example 480 for a
     * 1920-pixel display.
     */
    public void fitFirstColumn() {
        this.enableTooltips((int)((double)this.table.getDisplay().getBounds().width * 0.25));
    }

    /**
     * On each hover, the cell under the pointer is looked up and its column definition paints the
     * row into the tooltip; over no cell, the content is cleared. The delay is 10000 and the
     * vertical gap is one row height.
     */
    public void enableTooltips(@Nullable Integer n) {
        MultiLineTooltip multiLineTooltip = new MultiLineTooltip((Control)this.table, n);
        multiLineTooltip.setDelay(10000);
        multiLineTooltip.setVerticalGap(this.table.getItemHeight());
        multiLineTooltip.setListener((ToolTipListener)point -> {
            Quadruple qw = this.getCellData(point);
            if (qw == null) {
                multiLineTooltip.setContent((StyledTextBuilder)null);
                return;
            }
            TableModel ue = (TableModel)qw.getSecond();
            StyledTextBuilder styledTextBuilder = new StyledTextBuilder();
            ue.paintCell(qw.getFirst(), ((Integer)qw.getThird()).intValue(), styledTextBuilder);
            multiLineTooltip.setContent(styledTextBuilder);
        });
    }

    /**
     * Returns the row, the column definition, the pointer x and the y offset within the row, or
     * null off any cell. For example, a row whose top is at 40 and a point at y 47 give offset 7.
     */
    @Nullable
    public Quadruple getCellData(Point point) {
        TableItem tableItem = this.table.getItem(point);
        if (tableItem == null) {
            return null;
        }
        int n = this.getColumnIndexAt(tableItem, point);
        if (n < 0) {
            return null;
        }
        TableColumn tableColumn = this.table.getColumn(n);
        Object object = this.getItemData(tableItem);
        TableModel ue = this.getColumnDefinition(tableColumn);
        return new Quadruple(object, ue, point.x, point.y - tableItem.getBounds().y);
    }

    /**
     * On Windows, bit 0x20 of event.detail is cleared first. Off macOS, the selection background
     * is painted here only for TextColumn cells.
     */
    private void onEraseItem(Event event) {
        if (Platform2.isWindows()) {
            event.detail &= 0xFFFFFFDF;
        }
        DpiUtil.paintSelectionForeground(event);
        if (!Platform2.isMac() && this.getColumnDefinitionAt(event.index) instanceof TextColumn) {
            DpiUtil.paintSelectionBackground(event);
        }
    }

    /**
     * Column indices out of range are ignored; otherwise the event and row go to the column
     * definition's onMouseDown.
     */
    private void onMeasureItem(Event event) {
        int n = event.index;
        int n2 = this.table.getColumnCount();
        if (n < 0 || n >= n2) {
            return;
        }
        Object object = this.getItemData((TableItem)event.item);
        TableModel ue = this.getColumnDefinitionAt(n);
        ue.onMouseDown(event, object);
    }

    /**
     * Paints the selection background, then passes the event and row to the column definition's
     * onMouseUp.
     */
    private void onPaintItem(Event event) {
        DpiUtil.paintSelectionBackground(event);
        Object object = this.getItemData((TableItem)event.item);
        TableModel ue = this.getColumnDefinitionAt(event.index);
        ue.onMouseUp(event, object);
    }

    /**
     * Fills one virtual item. The row is stored as item data, which getItemData and the owner-draw
     * handlers read back; then each column definition fills its cell and the item's area is
     * redrawn. Indices beyond the rows are ignored.
     */
    private void onSetData(Event event) {
        int n = event.index;
        if (n < 0 || n >= this.rows.size()) {
            return;
        }
        TableItem tableItem = (TableItem)event.item;
        Object object = Assertions.checkNotNull(this.rows.get(n));
        tableItem.setData(object);
        for (TableColumn tableColumn : this.table.getColumns()) {
            // indexOf gives the column's creation index, which is the index TableItem cells use,
            // not the column's display position.
            int n2 = this.table.indexOf(tableColumn);
            TableModel ue = this.getColumnDefinition(tableColumn);
            ue.updateItem(tableItem, n2, object);
        }
        Rectangle rectangle = tableItem.getBounds();
        this.table.redraw(rectangle.x, rectangle.y, rectangle.width, rectangle.height, true);
    }

    private TableModel getColumnDefinitionAt(int n) {
        return this.getColumnDefinition(this.table.getColumn(n));
    }

    /**
     * Relies on onSetData having stored the row in the item.
     */
    @NotNull
    private Object getItemData(TableItem tableItem) {
        return tableItem.getData();
    }

    /**
     * Makes the SWT columns match columnSet's visible list. Hidden columns are unregistered from
     * the sorter and disposed, missing ones are created, and the display order is set to the
     * list's order. Redraw stays off throughout, and the listener runs only after redraw is back
     * on.
     */
    private void rebuildColumns() {
        this.setRedrawEnabled(false);
        try {
            List<TableModel> list = (List<TableModel>)this.columnSet.getVisibleColumns();
            ArrayList<TableColumn> arrayList = new ArrayList<TableColumn>();
            for (TableColumn tableColumn : this.table.getColumns()) {
                if (list.contains(this.getColumnDefinition(tableColumn))) continue;
                arrayList.add(tableColumn);
            }
            if (this.sorter != null) {
                this.sorter.unregister(arrayList);
            }
            for (TableColumn tableColumn : arrayList) {
                tableColumn.dispose();
            }
            // Indices follow insertion order, which matches the creation order of the remaining
            // columns, and each new column takes the next index. Example: columns [A, B, C] with
            // visible list [C, D, A] dispose B, map A to 0 and C to 1, create D as 2, and set the
            // order [1, 2, 0].
            HashMap<TableModel, Integer> hashMap = new HashMap<TableModel, Integer>();
            for (TableColumn tableColumn : this.table.getColumns()) {
                hashMap.put(this.getColumnDefinition(tableColumn), hashMap.size());
            }
            boolean bl = false;
            for (TableModel ue : list) {
                if (hashMap.containsKey(ue)) continue;
                this.createColumn(ue);
                bl = true;
                hashMap.put(ue, hashMap.size());
            }
            int[] nArray = new int[list.size()];
            int n = 0;
            for (TableModel ue : list) {
                nArray[n] = hashMap.get(ue);
                ++n;
            }
            this.table.setColumnOrder(nArray);
            this.detectHyperlinks();
            // Items are cleared only when a column was added, so that its cells get fetched;
            // removing columns needs no refetch.
            if (bl) {
                this.table.clearAll();
            }
            this.refreshColumns();
        }
        finally {
            this.setRedrawEnabled(true);
        }
        if (this.columnChangeListener != null) {
            this.columnChangeListener.refresh();
        }
    }

    /**
     * Replaces the sort: it clears the sort, adds each spec's column in order with its direction,
     * then applies the result once. Specs for hidden columns are skipped. Unknown IDs are skipped
     * when the flag is true and throw otherwise.
     */
    private void applyColumnStates(@NotNull List list, boolean bl) {
        Assertions.checkNotNull(this.sorter);
        Map map = this.getColumnMap();
        this.sorter.clearSort();
        for (SortOrderSpec sortOrderSpec : (List<SortOrderSpec>)list) {
            TableModel ue = this.findColumnDefinition(sortOrderSpec.getColumnId());
            if (ue == null) {
                if (bl) continue;
                throw new RegistrationException("unknown column ID " + sortOrderSpec.getColumnId());
            }
            TableColumn tableColumn = (TableColumn)map.get(ue);
            if (tableColumn == null) continue;
            this.sorter.addSort(tableColumn, sortOrderSpec.isDescending());
        }
        this.sorter.updateTableSort();
    }

    /**
     * On Windows, while the vertical scrollbar is hidden and rows exist, the first item is shown
     * before the selection is set.
     */
    private void setSelectionIndices(@NotNull int[] nArray) {
        if (Platform2.isWindows() && !this.table.getVerticalBar().isVisible() && this.rows.size() > 0) {
            this.table.showItem(this.table.getItem(0));
        }
        this.table.setSelection(nArray);
        this.notifySelectionListeners();
    }

    /**
     * Replaces the selection with the given objects, skipping any not among the rows, then moves
     * the focus row and notifies listeners. Clearing an already empty selection does nothing.
     */
    private void setSelectedItems(Collection collection) {
        if (collection.isEmpty() && this.table.getSelectionCount() == 0) {
            return;
        }
        int[] nArray = this.indicesOf(collection);
        this.table.deselectAll();
        this.table.select(nArray);
        this.invokeFocusIndex();
        this.notifySelectionListeners();
    }

    // Moves the focus row to the selection; disabled after the first reflective failure.
    private void invokeFocusIndex() {
        if (setFocusIndexMethod == null) {
            return;
        }
        // The focus goes to the index the table reports for its selection; with nothing selected
        // there is nothing to do.
        int n = this.table.getSelectionIndex();
        if (n < 0) {
            return;
        }
        try {
            setFocusIndexMethod.invoke((Object)this.table, new Object[]{n});
        }
        catch (IllegalAccessException | InvocationTargetException exception) {
            log.warn(exception.getMessage(), (Throwable)exception);
            // The field is static, so one failure stops the call for all tables.
            setFocusIndexMethod = null;
        }
    }

    /**
     * createColumn stores the definition under this key; a column without it fails the null check.
     */
    @NotNull
    private TableModel getColumnDefinition(@NotNull TableColumn tableColumn) {
        return (TableModel)Assertions.checkNotNull(tableColumn.getData("miratra.columnDefinition"));
    }

    private Map getColumnMap() {
        HashMap<TableModel, TableColumn> hashMap = new HashMap<TableModel, TableColumn>();
        for (TableColumn tableColumn : this.table.getColumns()) {
            hashMap.put(this.getColumnDefinition(tableColumn), tableColumn);
        }
        return hashMap;
    }

    /**
     * Matches by column title, the ID used in sort specs. With duplicate titles, the first
     * definition in columnSet wins.
     */
    @Nullable
    private TableModel findColumnDefinition(@NotNull String string) {
        for (TableModel object : (Collection<TableModel>)this.columnSet.getColumnKeys()) {
            if (!string.equals(object.getColumnTitle())) continue;
            return object;
        }
        return null;
    }

    private void notifyRowsChanged() {
        for (RowContentListener rowContentListener : this.rowListeners) {
            rowContentListener.rowContentChanged();
        }
    }

    @NotNull
    private TableColumn createColumn(@NotNull TableModel ue) {
        // Definitions whose isRightAligned() is true are right-aligned (SWT.RIGHT); all others are
        // left-aligned (SWT.LEFT).
        int n = ue.isRightAligned() ? 131072 : 16384;
        TableColumn tableColumn = new TableColumn(this.table, n);
        // The caption is the definition's title, which getSortOrder reports and
        // findColumnDefinition resolves.
        tableColumn.setText(ue.getColumnTitle());
        tableColumn.setData("miratra.columnDefinition", (Object)ue);
        tableColumn.setMoveable(this.movableColumns);
        // A column can be resized only if the table allows it and its definition reports
        // isResizable().
        tableColumn.setResizable(this.resizableColumns && ue.isResizable());
        ue.attach(this);
        // Width changes are stored for the current DPI factor once rows are loaded. Disposal
        // detaches the definition from this table, balancing the attach above.
        Listener listener = event -> {
            if (event.type == SWT.Resize) {
                if (this.rowsLoaded) {
                    this.columnSet.getState(ue).setWidth(tableColumn.getWidth(), DpiUtil.getDpiFactor(this.table));
                }
            } else if (event.type == SWT.Dispose) {
                ue.detach(this);
            }
        };
        tableColumn.addListener(SWT.Resize, listener);
        tableColumn.addListener(SWT.Dispose, listener);
        // Only definitions that have a comparator can be sorted on.
        if (this.sorter != null) {
            RowComparator uf = ue.getComparator();
            if (uf != null) {
                this.sorter.register(tableColumn, uf);
            }
        }
        return tableColumn;
    }

    /**
     * Installs the hyperlink listener once, when any column definition in columnSet, shown or
     * hidden, is a PointMapper.
     */
    private void detectHyperlinks() {
        if (this.mouseListener != null) {
            return;
        }
        for (TableModel ue : (Collection<TableModel>)this.columnSet.getColumnKeys()) {
            if (!(ue instanceof PointMapper)) continue;
            this.installHyperlinkListener();
            break;
        }
    }

    /**
     * Mouse moves call setWaiting(true) on the cursor manager over a hyperlink and
     * setWaiting(false) elsewhere, and leaving the table calls setWaiting(false). A left-button
     * release on a hyperlink hands it to linkHandler.
     */
    private void installHyperlinkListener() {
        if (this.mouseListener != null) {
            return;
        }
        this.mouseListener = event -> {
            if (event.type == SWT.MouseMove) {
                boolean bl = this.getHyperlinkAt(event.x, event.y) != null;
                if (bl) {
                    this.cursorManager.setWaiting(true);
                } else {
                    this.cursorManager.setWaiting(false);
                }
            } else if (event.type == SWT.MouseExit) {
                this.cursorManager.setWaiting(false);
            } else if (event.type == SWT.MouseUp) {
                // Only the first button follows links.
                if (event.button != 1) {
                    return;
                }
                Object object = this.getHyperlinkAt(event.x, event.y);
                if (object == null) {
                    return;
                }
                if (this.linkHandler != null) {
                    // String targets are opened as links. Other targets need a link handler that
                    // is also a HyperlinkListener; otherwise the click is ignored.
                    if (object instanceof String) {
                        this.linkHandler.openLink((String)object);
                    } else if (this.linkHandler instanceof HyperlinkListener) {
                        ((HyperlinkListener)this.linkHandler).hyperlinkClicked(object);
                    }
                }
            } else if (event.type == SWT.MenuDetect) {
                Point point = this.table.toControl(event.x, event.y);
                Object object = this.getHyperlinkAt(point.x, point.y);
                if (this.linkHandler == null || !(object instanceof String)) {
                    return;
                }
                MenuBuilder menuBuilder = new MenuBuilder(false, this.table.getShell());
                this.linkHandler.register((String)object, menuBuilder, (Control)this.table);
                this.contextMenu = menuBuilder.disposeIfEmpty();
            }
        };
        this.table.addListener(SWT.MouseExit, this.mouseListener);
        this.table.addListener(SWT.MouseMove, this.mouseListener);
        this.table.addListener(SWT.MouseUp, this.mouseListener);
    }

    /**
     * Returns the target that the cell's PointMapper gives for the point. It returns null when no
     * item, no column, no cell, no PointMapper column or no target is there.
     */
    @Nullable
    private Object getHyperlinkAt(int n, int n2) {
        Point point = new Point(n, n2);
        TableItem tableItem = this.table.getItem(point);
        if (tableItem == null) {
            return null;
        }
        TableColumn[] tableColumnArray = this.table.getColumns();
        if (tableColumnArray.length == 0) {
            return null;
        }
        int n3 = this.getColumnIndexAt(tableItem, point);
        if (n3 < 0) {
            return null;
        }
        TableModel ue = this.getColumnDefinition(tableColumnArray[n3]);
        if (!(ue instanceof PointMapper)) return null;
        PointMapper pointMapper = (PointMapper)ue;
        Object object = this.getItemData(tableItem);
        Rectangle rectangle = tableItem.getBounds(n3);
        // The point is passed relative to the cell's top-left corner; for example, x 130 in a cell
        // starting at 100 becomes 30.
        Object object2 = pointMapper.map(object, new Point(n - rectangle.x, n2 - rectangle.y));
        if (object2 == null) return null;
        return object2;
    }

    /**
     * Returns the creation index of the column whose cell in this item contains the point, or -1
     * if there is none.
     */
    private int getColumnIndexAt(@NotNull TableItem tableItem, @NotNull Point point) {
        int n = this.table.getColumnCount();
        for (int i = 0; i < n; ++i) {
            Rectangle rectangle = tableItem.getBounds(i);
            if (!rectangle.contains(point)) continue;
            return i;
        }
        return -1;
    }

    /**
     * The single column cannot be resized. It either tracks the client-area width on each table
     * resize or is set to width 1.
     */
    private void setupSingleColumn() {
        TableColumn tableColumn = this.table.getColumn(0);
        tableColumn.setResizable(false);
        // The system property table.autoResize decides; its default is true everywhere except
        // Linux.
        if (SystemProps.getBooleanProperty("table.autoResize", !Platform2.isLinux())) {
            this.table.addListener(SWT.Resize, event -> tableColumn.setWidth(this.table.getClientArea().width));
        } else {
            tableColumn.setWidth(1);
        }
    }

    private void installHeaderListeners() {
        HeaderMouseListener headerMouseListener = new HeaderMouseListener(this);
        this.table.addListener(SWT.Dispose, headerMouseListener);
        this.table.addListener(SWT.MenuDetect, headerMouseListener);
    }

    /**
     * Rebuilds the column menu from scratch: visible columns as checked items, hidden ones
     * unchecked, checkbox columns left out. When rows are selected, a separator and a copy item
     * follow.
     */
    final void rebuildColumnMenu() {
        if (this.columnMenu == null) {
            return;
        }
        MenuItem[] menuItemArray = this.columnMenu.getItems();
        for (MenuItem menuItem : menuItemArray) {
            menuItem.dispose();
        }
        ColumnMenuItemListener columnMenuItemListener = new ColumnMenuItemListener(this);
        for (String string : (List<String>)this.columnStates.getSelectedNames()) {
            this.addColumnMenuItem(string, true, columnMenuItemListener);
        }
        for (String string : (List<String>)this.columnStates.getUnselectedNames()) {
            this.addColumnMenuItem(string, false, (SelectionListener)columnMenuItemListener);
        }
        if (this.getSelectionCount() > 0) {
            new MenuItem(this.columnMenu, 2);
            MenuItem menuItem = new MenuItem(this.columnMenu, 8);
            menuItem.setText("Copy Selection in Column");
            menuItem.addSelectionListener((SelectionListener)new ColumnClickListener(this));
        }
    }

    /**
     * Each name must resolve to a definition through its title. CheckboxRenderer columns get no
     * item.
     */
    private void addColumnMenuItem(String string, boolean bl, SelectionListener selectionListener) {
        TableModel ue = Assertions.checkNotNull(this.findColumnDefinition(string));
        if (ue instanceof CheckboxRenderer) {
            return;
        }
        MenuItem menuItem = new MenuItem(this.columnMenu, 32);
        menuItem.setText(string);
        menuItem.setSelection(bl);
        menuItem.addSelectionListener(selectionListener);
    }

    /**
     * Fits every column to its content. Single-column tables are skipped, because their one column
     * is sized by setupSingleColumn.
     */
    public void packColumns() {
        if (this.singleColumn) {
            return;
        }
        // Redrawing first makes the virtual table fetch the leading rows, so packing measures
        // their content.
        if (this.rowsLoaded) {
            this.redrawVisibleRows();
        }
        this.packAndStore();
    }

    /**
     * Packs each column with redraw off and, once rows are loaded, stores its width for the
     * current DPI factor.
     */
    private void packAndStore() {
        this.setRedrawEnabled(false);
        try {
            boolean bl = true;
            TableColumn[] tableColumnArray = this.table.getColumns();
            int n = tableColumnArray.length;
            for (int i = 0; i < n; ++i) {
                TableColumn tableColumn = tableColumnArray[i];
                tableColumn.pack();
                int n3 = tableColumn.getWidth();
                // On Linux the first column gets 5 extra pixels; for example, a packed width of
                // 120 becomes 125.
                if (bl && Platform2.isLinux()) {
                    n3 += 5;
                    tableColumn.setWidth(n3);
                }
                if (this.rowsLoaded) {
                    TableModel ue = this.getColumnDefinition(tableColumn);
                    this.columnSet.getState(ue).setWidth(n3, DpiUtil.getDpiFactor(this.table));
                }
                bl = false;
            }
        }
        finally {
            this.setRedrawEnabled(true);
        }
    }

    /**
     * Loads the leading rows, then applies stored widths or packs the columns.
     */
    private void refreshColumns() {
        this.redrawVisibleRows();
        this.sizeColumns();
    }

    /**
     * Applies the stored width of each column, which ColumnState keeps per device kind (the DPI
     * factor, 1 or 2). Checkbox columns and columns without a stored width are packed instead, and the
     * result is stored back.
     */
    private void sizeColumns() {
        int n = DpiUtil.getDpiFactor(this.table);
        for (TableColumn tableColumn : this.table.getColumns()) {
            TableModel ue = this.getColumnDefinition(tableColumn);
            ColumnState um = this.columnSet.getState(ue);
            int n3 = um.getWidth(n);
            // A width of 0 or less counts as not stored for this DPI factor.
            if (n3 > 0 && !(ue instanceof CheckboxRenderer)) {
                tableColumn.setWidth(n3);
                continue;
            }
            int n4 = tableColumn.getWidth();
            tableColumn.pack();
            n3 = tableColumn.getWidth();
            // On Linux a text column never shrinks below its previous width, and a result under 5
            // pixels per DPI factor becomes 50 per factor. Example at factor 2: a previous width
            // of 0 and a packed width of 6 give 6, which is under 10, so the width becomes 100.
            if (Platform2.isLinux() && ue instanceof TextColumn) {
                int n5 = n3;
                n3 = Math.max(n4, n3);
                if (n3 < 5 * n) {
                    n3 = 50 * n;
                }
                if (n5 != n3) {
                    tableColumn.setWidth(n3);
                }
            }
            if (log.isDebugEnabled()) {
                log.debug(ue.getColumnTitle() + " : " + n3);
            }
            um.setWidth(n3, n);
        }
    }

    // Redrawing the first rows makes the virtual table fetch their data before columns are packed.
    private void redrawVisibleRows() {
        int n;
        List list = this.getRows();
        if (list.isEmpty()) {
            return;
        }
        int n2 = list.size();
        // With resizable columns, only the first minRowCountToLoad rows are loaded (for example 50
        // of 200); otherwise every row is.
        if (this.resizableColumns) {
            n2 = Math.min(minRowCountToLoad, n2);
        }
        for (n = 0; n < n2; ++n) {
            Rectangle rectangle = this.table.getItem(n).getBounds();
            this.table.redraw(rectangle.x, rectangle.y, rectangle.width, rectangle.height, true);
        }
    }

    /**
     * Compares definitions by identity. Returns null when the definition has no SWT column, as
     * when it is hidden.
     */
    @Nullable
    private TableColumn findColumn(@NotNull TableModel ue) {
        for (TableColumn tableColumn : this.table.getColumns()) {
            if (this.getColumnDefinition(tableColumn) != ue) continue;
            return tableColumn;
        }
        return null;
    }

    /**
     * Reaches the Cocoa table view through the widget's view field and calls its setter
     * reflectively. Any failure is logged and the table stays as it is.
     */
    private void enableAlternatingRows(Table parent) {
        try {
            Class tableClass = parent.getClass();
            Field field = tableClass.getField("view");
            field.setAccessible(true);
            Object view = field.get((Object)parent);
            ClassLoader classLoader = tableClass.getClassLoader();
            Class viewClass = classLoader.loadClass("org.eclipse.swt.internal.cocoa.NSTableView");
            Method method = viewClass.getDeclaredMethod("setUsesAlternatingRowBackgroundColors", Boolean.TYPE);
            method.invoke(view, new Object[]{true});
        }
        catch (Exception exception) {
            log.error("Could not enable alternative row background colors", (Throwable)exception);
        }
    }

    // Nested calls only switch redraw off on the outermost and back on at the matching last call.
    private void setRedrawEnabled(boolean bl) {
        // Example: two nested off calls raise the depth to 2 and switch redraw off once. The first
        // on call lowers the depth to 1 and does nothing, and the second turns redraw back on. An
        // on call at depth 0 fails the assertion.
        if (bl) {
            Assertions.check(this.redrawDepth > 0);
            --this.redrawDepth;
            if (this.redrawDepth > 0) {
                return;
            }
        } else {
            ++this.redrawDepth;
            if (this.redrawDepth > 1) {
                return;
            }
        }
        this.table.setRedraw(bl);
    }

    /**
     * Suppressed while updates are suspended. Listeners are called on a copy, so a listener can
     * add or remove listeners without disturbing the loop.
     */
    private void notifySelectionListeners() {
        if (this.suspendCount > 0) {
            return;
        }
        ArrayList<RowSelectionListener> arrayList = new ArrayList<RowSelectionListener>(this.selectionListeners);
        for (RowSelectionListener rowSelectionListener : arrayList) {
            rowSelectionListener.rowSelectionChanged();
        }
    }

    /**
     * Turns objects into row indices, dropping any not found and trimming the array; for example,
     * [a, x, c] with x missing gives [0, 2]. Each object is found by equals at its first position.
     */
    private int[] indicesOf(Collection collection) {
        int[] nArray = new int[collection.size()];
        int n = 0;
        for (Object object : collection) {
            int n2 = this.indexOfRow(object);
            if (n2 < 0) continue;
            nArray[n] = n2;
            ++n;
        }
        if (n < nArray.length) {
            int[] nArray2 = new int[n];
            System.arraycopy(nArray, 0, nArray2, 0, n);
            return nArray2;
        }
        return nArray;
    }

    /**
     * A linear search by equals; returns -1 when the object is absent.
     */
    private int indexOfRow(Object object) {
        return this.rows.indexOf(object);
    }

    /**
     * Package-level entry points that let helper classes reach private members.
     */
    static void notifySelectionListenersOf(AcceleratorTable acceleratorTable) {
        acceleratorTable.notifySelectionListeners();
    }

    /**
     * The column definition shown by the SWT column, for the column menu's listeners.
     */
    static TableModel columnModelFor(AcceleratorTable acceleratorTable, TableColumn tableColumn) {
        return acceleratorTable.getColumnDefinition(tableColumn);
    }

    /**
     * The SWT column showing the definition, or null while it is hidden.
     */
    @Nullable
    static TableColumn tableColumnFor(AcceleratorTable acceleratorTable, TableModel ue) {
        return acceleratorTable.findColumn(ue);
    }

    // Owner-draw and virtual-data events reach the table through ColumnEventListener.
    static void setDataOf(AcceleratorTable acceleratorTable, Event event) {
        acceleratorTable.onSetData(event);
    }

    static void measureItemOf(AcceleratorTable acceleratorTable, Event event) {
        acceleratorTable.onMeasureItem(event);
    }

    static void eraseItemOf(AcceleratorTable acceleratorTable, Event event) {
        acceleratorTable.onEraseItem(event);
    }

    static void paintItemOf(AcceleratorTable acceleratorTable, Event event) {
        acceleratorTable.onPaintItem(event);
    }
}
