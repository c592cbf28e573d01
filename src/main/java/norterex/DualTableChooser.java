/*
 * Builds a two-table picker: an available table and a selected table with add and remove buttons
 * between them, plus an optional wrapped hint label. Both tables are backed by observable item
 * lists, and items move between them through the add and remove actions, drag and drop between the
 * tables, and reordering inside the selected table. Subclasses supply the column model and may
 * mark items that need conversion; such items are converted when moved into the selected list and
 * dropped from the lists when moved back. createControl must run before the other methods, since
 * it creates the tables, models, actions and buttons they use.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DualTableChooser
{
    static final Logger2 logger = LoggerFactory.getLogger("q.dualTableChooser");

    /**
     * Forwarded to the add action as its insert flag: true inserts added items at the selected row
     * of the selected table instead of appending them.
     */
    private final boolean multiSelect;
    private AcceleratorTable availableTable;
    ItemsTableBinding availableModel;

    AcceleratorTable selectedTable;
    ItemsTableBinding selectedModel;

    /**
     * Selection of the selected table; it drives remove, move up and down, and the insert position
     * of the add action.
     */
    RowSelectionModel selectedHolder;

    UiAction addAction;
    private UiAction removeAction;
    private UiAction moveUpAction;
    private UiAction moveDownAction;

    private Button addButton;
    private Button removeButton;

    /**
     * Called once per table with its header label to make the single column that table shows.
     */
    protected abstract TableModel createTableModel(String label);

    public DualTableChooser(boolean multiSelect)
    {
        this.multiSelect = multiSelect;
    }

    public ItemsTableBinding getSelectedModel()
    {
        return selectedModel;
    }

    public List getSelectedItems()
    {
        // The unmodifiable view stays backed by the live list, so later moves show through it, but
        // changes must go through the models.
        return Collections.unmodifiableList(selectedModel.getItems());
    }

    public RowSelectionModel getSelectedCollection()
    {
        return selectedHolder;
    }

    /**
     * Order matters: both models and selectedHolder must exist before drop targets and actions are
     * made, because those read them from this object.
     */
    public Control createControl(@Nullable String hint, @NotNull Composite parent)
    {
        final Composite group = WidgetFactory.createOutlinedComposite(parent);

        availableTable = createTable(DialogStrings.getAvailableLabel(), true, group);
        availableTable.build();
        availableTable.setPreferredSize(new Point(150, 200));
        final Control table1 = availableTable.getTable();
        availableTable.sortBy(new SortOrderSpec[] { new SortOrderSpec(DialogStrings.getAvailableLabel(), false) });
        availableModel = createModel(availableTable);
        // Selection of the available table; only the add action uses it.
        final RowSelectionModel availableHolder = RowSelectionModel.forView(availableModel);

        selectedTable = createTable(DialogStrings.getSelectedLabel(), false, group);
        selectedTable.build();
        selectedTable.setPreferredSize(new Point(150, 200));
        final Control table2 = selectedTable.getTable();
        selectedModel = createModel(selectedTable);
        selectedHolder = RowSelectionModel.forView(selectedModel);

        installDropTargets();

        addAction = createAddAction(availableHolder, multiSelect);
        removeAction = createRemoveAction();

        moveUpAction = new MoveUpCommand(selectedModel.getItems(), selectedHolder, selectedTable);
        moveDownAction = new MoveDownCommand(selectedModel.getItems(), selectedHolder, selectedTable);

        availableTable.registerAction(addAction);
        selectedTable.registerAction(removeAction);

        addButton = ActionWidgets.createButton(addAction, group);
        // The arrows point toward the table the items move to.
        addButton.setText(addButton.getText() + " >>");
        removeButton = ActionWidgets.createButton(removeAction, group);
        removeButton.setText("<< " + removeButton.getText());

        // The registrar given as cell styler builds the available table's menu with the add
        // action; the selected table's one uses addToolbarButtons.
        availableTable.setCellStyler(new AddActionRegistrar(this));

        registerActions();
        selectedTable.setCellStyler(new ToolbarRegistrar(this));

        final GridLayoutHelper h = GridLayoutHelper.createGrid(group);
            h.addColumnGrow();
            h.addColumnMargin();
            h.addColumnWeighted();
            h.addColumnMargin();
            h.addColumnGrow();
            h.addRowScaled();
            h.addRowFixed();
                h.addColumnFixed();
                h.addRowFixed();
            h.addRowScaled();
            h.placeSpan(table1, 0, 0, 5, 1);
            h.place(addButton, 1, 2);
            h.place(removeButton, 3, 2);
            h.placeSpan(table2, 0, 4, 5, 1);
            if (hint != null) {
                h.addColumnFixed();
                    h.addRowFixed();
                    // The hint takes a new last row spanning from the first column to the last,
                    // wrapped at 500 pixels scaled by the DPI factor.
                    h.placeSpan(TextControls.createWrappedLabel(hint, UiThread.getEventQueue().getSmallFont(), 500*DpiUtil.getDpiFactor(group), group), h.lastRowIndex(), 0, 1, h.lastColumnIndex()+1);
            }

        return group;
    }

    public void registerButtons(MnemonicAssigner builder)
    {
        // Buttons exist only after createControl; before it both are null.
        builder.addButton(addButton);
        builder.addButton(removeButton);
    }

    /**
     * Available items are allItems minus selectedItems by equals, while selected items keep the
     * given order. Example: all [a, b, c] and selected [c, a] give selected [c, a] and available
     * [b]. Selected items not in allItems still show as selected.
     */
    public void setItems(@NotNull List selectedItems, @NotNull List allItems)
    {
        List tmp = new ArrayList(allItems);
        tmp.removeAll(selectedItems);
        CollectionUtils.replaceAllReturningEquality(selectedModel.getItems(), selectedItems);
        CollectionUtils.replaceAllReturningEquality(availableModel.getItems(), tmp);
    }

    /**
     * Called by ToolbarRegistrar when the selected table's menu is built; subclasses may override
     * it to change the entries.
     */
    protected void addToolbarButtons(MenuBuilder vn)
    {
        vn.addNonDefault(removeAction);
        vn.refreshDirty();
        vn.addNonDefault(moveUpAction);
        vn.addNonDefault(moveDownAction);
    }

    /**
     * By default no item needs conversion, so convertItem is never reached unless a subclass
     * overrides both methods.
     */
    protected boolean needsConversion(Object item)
    {
        return false;
    }

    /**
     * Reached only for items needsConversion accepts, so overriding needsConversion means this
     * must be overridden too.
     */
    @NotNull
    protected Object convertItem(@NotNull Object item)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns items to the available table, leaving out any that need conversion, then selects
     * them and scrolls to the first.
     */
    void addItems(Collection items)
    {
        items = excludeFiltered(items);
        availableModel.getItems().addAll(items);
        availableTable.selectItems(items);
        availableTable.showFirstItem(items);
    }

    private Collection excludeFiltered(Collection items)
    {
        // Builds a new collection in input order, so the caller's collection is left unchanged.
        final Collection result = new ArrayList(items.size());
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            Object item = i.next();
            if (!needsConversion(item))
                result.add(item);
        }
        return result;
    }

    private void registerActions()
    {
        selectedTable.registerAction(removeAction);
        selectedTable.registerAction(moveUpAction);
        selectedTable.registerAction(moveDownAction);
    }

    private AcceleratorTable createTable(String label, boolean sortByName, Composite parent)
    {
        final AcceleratorTable table = new AcceleratorTable(sortByName, parent);
        table.addColumn(createTableModel(label));
        return table;
    }

    private ItemsTableBinding createModel(AcceleratorTable table)
    {
        final ItemsTableBinding model = new ItemsTableBinding(table);
        model.setItems(new ObservableItemList());
        return model;
    }

    private UiAction createAddAction(RowSelectionModel holder2, boolean appendToEnd)
    {
        final UiAction action = new AddItemsAction(this, DialogStrings.getColumnAddLabel(), null, holder2, appendToEnd);
        return action;
    }

    /**
     * Returns a new collection in input order, each item that needs conversion replaced by its
     * converted form. The checks require the result to be a different object that needsConversion
     * still accepts, so moving it back later drops it in excludeFiltered.
     */
    Collection convertItems(Collection items)
    {
        Collection result = new ArrayList(items.size());
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            Object item = i.next();
            if (needsConversion(item)) {
                Object newItem = convertItem(item);
                Assertions.check(newItem != item);
                Assertions.check(needsConversion(newItem));
                result.add(newItem);
            } else {
                result.add(item);
            }
        }
        return result;
    }

    private UiAction createRemoveAction()
    {
        // The Delete key with no modifier triggers removal.
        final UiAction action = new RemoveSelectedItemsAction(this, DialogStrings.getColumnRemoveLabel(), Accelerator.of(0, SWT.DEL), selectedHolder);
        return action;
    }

    /**
     * Both tables get the same move-only drag policy. Drops on the available table go to
     * SelectedDropHandler, which takes rows back from the selected list; the selected table uses
     * row positioning with RowDropHandler for inserts and reordering.
     */
    private void installDropTargets()
    {
        final DualTableDropPolicy dq = new DualTableDropPolicy(this);
        TableDragSupport.install(availableModel.getTable(), DND.DROP_MOVE, dq);
        ListDragHandler.install(availableModel.getTable(), createDropTargetHandler());

        TableDragSupport.install(selectedModel.getTable(), DND.DROP_MOVE, dq);
        TableDropPositioner.attach(selectedModel.getTable(), createRowDropHandler());
    }

    private RowMoveHandler createDropTargetHandler()
    {
        return new SelectedDropHandler(this);
    }

    private DropHandler createRowDropHandler()
    {
        return new RowDropHandler(this);
    }

    private static List copyList(List list)
    {
        // Copies element by element, so later changes to the source list, such as removing the
        // dragged rows from it, leave the copy intact.
        final List tmp = new ArrayList(list.size());
        for (Iterator i = list.iterator(); i.hasNext();)
            tmp.add(i.next());
        return tmp;
    }

    static List copyItems(List draggedItems)
    {
        return copyList(draggedItems);
    }
}
