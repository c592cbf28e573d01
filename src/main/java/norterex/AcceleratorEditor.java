/*
 * Builds the accelerator page: a filter box, a three-column table of menu items (name, assigned
 * key, and default key where it differs), a key field, and Assign, Clear and Reset buttons.
 * loadSettings fills the shared entries list from the menu store and hands it to the filter model.
 * The table and actions change the MenuItemEntry objects in place, and storeSettings copies their
 * keys back out by action id. createControl must run before loadSettings because tableModel is
 * only set there. Subclasses decide through setMessage how a clash warning is shown.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AcceleratorEditor {

    /**
     * The filter support used to quickly filter the menu items.
     */
    private final SearchBox filterSupport;

    /**
     * Holds a reference to the model that provides the groups and actions that need to
     * be considered.
     */
    private final MenuBuilder2 store;

    /**
     * Parent of the TwoButtonDialog raised when an assigned key clashes with other entries.
     */
    private final DialogParent dialogParent;

    /**
     * Provides the default accelerator of each action.
     */
    final ActionRegistry2 keyBindings;

    /**
     * Raw list of MenuItemEntry objects. It stays null until loadSettings runs, is replaced on
     * each load, and is read by storeSettings and by conflict searches over all items.
     */
    List entries;

    /**
     * Set by createControl. Until then, the selection, assignment and reset code has no table to
     * work on.
     */
    AcceleratorTable table;

    /**
     * The table filtering model.
     */
    private SuggestionField tableModel;

    /**
     * Displays the selected keystroke.
     */
    KeyBindingField acceleratorField;

    /**
     * Receives null to clear the message, or the text from buildConflictMessage when the key in
     * the field is already used.
     */
    protected abstract void setMessage(@Nullable String message);

    /**
     * @param store       The structural model to use to retrieve the menu groups and actions to
     *                    assign accelerator keys to.
     * @param keyBindings The action model providing the default accelerator keys.
     * @param menuModel   The parent of the dialogs shown by the editor.
     * @return A new accelerator editor.
     */
    public static AcceleratorEditor create(@NotNull MenuBuilder2 store, @NotNull ActionRegistry2 keyBindings, DialogParent menuModel) {
        // Only store and keyBindings are checked here. A null menuModel is rejected by the
        // constructor with argument index "2".
        if (store == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null",
                    "0"));
        }
        if (keyBindings == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null",
                    "1"));
        }
        return new AcceleratorMessageEditor(store, keyBindings, menuModel);
    }

    public static String getTitle() {
        return "Assign";
    }

    protected AcceleratorEditor(@NotNull MenuBuilder2 store, @NotNull ActionRegistry2 keyBindings, @NotNull DialogParent menuModel) {
        if (store == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null",
                    "0"));
        }
        if (keyBindings == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null",
                    "1"));
        }
        if (menuModel == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null",
                    "2"));
        }
        // Created here, before createControl asks it for its widget.
        filterSupport = SearchBox.create();

        this.store = store;
        this.dialogParent = menuModel;
        this.keyBindings = keyBindings;
    }

    public String getPageName() {
        return "Accelerators";
    }

    public Control createControl(Composite parent) {
        Composite root = WidgetFactory.createOutlinedComposite(parent);

        Control filterTexts = filterSupport.createControlWithDefaultWidth("Filter", true, root);

        table = new AcceleratorTable(true, root);
        table.setAutoPack(true);
        table.setHeaderVisible(false);
        table.addColumn(new MenuItemLabelProvider(this, "Menu Item"));
        table.addColumn(new AcceleratorLabelProvider(this, "Accelerator"));
        table.addColumn(new DefaultAcceleratorLabelProvider(this, "Default"));
        table.setPreferredSize(12, 400);
        // Filter model over the table. loadSettings later gives it the entries to show.
        tableModel = new FilteredTree(this, filterSupport, table, null);

        acceleratorField = new KeyBindingField("Accelerator", root);

        // Each selection change refreshes the key field, which is only enabled for a single row.
        table.addSelectionListener(new RowSelectionListener() {
            @Override
            public void rowSelectionChanged() {
                updateAcceleratorField();
            }
        });
        table.registerAction(new ClearEditorAcceleratorAction(this));

        // Joins the table and the key field. The three button actions and the message listener
        // below all work on this one selection.
        NodeSelection selection = new NodeSelection(table, acceleratorField);
        final UiAction assignAction = createAssignButton(selection);
        final UiAction clearAction = createClearButton(selection);
        final UiAction reset = createResetButton(selection);

        // Recomputes the clash message whenever the selection context changes, so the warning
        // follows both the chosen rows and the typed key.
        selection.addContextListener(new ActionContextListener() {
            @Override
            public void contextChanged() {
                updateMessage(selection);
            }
        });
        // Sets the field's state from the current selection once, since the listener only fires on
        // later changes.
        updateAcceleratorField();

        Button addButton = ActionWidgets.createButton(assignAction, root);
        Button clearButton = ActionWidgets.createButton(clearAction, root);
        Button resetButton = ActionWidgets.createButton(reset, root);

        // Only the Clear and Reset buttons get mnemonics.
        final MnemonicAssigner mnemonics = MnemonicAssigner.create();
        mnemonics.addButton(clearButton);
        mnemonics.addButton(resetButton);
        mnemonics.assign();

        // Nine columns: scaled columns 0, 4, 6 and 8, padding at 1, a growing column at 2, and
        // margins at 3, 5 and 7. The filter and table span all nine columns, and the key field and
        // the three buttons share the last row.
        final GridLayoutHelper grid = GridLayoutHelper.createGrid(root);
        grid.addColumnScaled();
        grid.addColumnPadding();
        grid.addColumnGrow();
        grid.addColumnMargin();
        grid.addColumnScaled();
        grid.addColumnMargin();
        grid.addColumnScaled();
        grid.addColumnMargin();
        grid.addColumnScaled();
        grid.placeSpan(filterTexts, grid.addRowFixed(), 0, 1, 9);
        grid.addColumnFixed();
        grid.placeSpan(table.getControl(), grid.addRowScaled(), 0, 1, 9);
        grid.addColumnFixed();
        grid.placeItem(acceleratorField, grid.addRowFixed(), 0);
        grid.place(addButton, grid.lastRowIndex(), 4);
        grid.place(clearButton, grid.lastRowIndex(), 6);
        grid.place(resetButton, grid.lastRowIndex(), 8);
        return root;
    }

    public void storeSettings(@NotNull KeyStrokeSynchronizer target) {
        if (target == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null",
                    "0"));
        }
        // HashMap.put replaces earlier values, so if two entries share an identifier the later one
        // in the list wins. Entries without a key are stored with a null value.
        Map<ActionId, Accelerator> keyStrokeById = new HashMap<ActionId, Accelerator>();

        // Requires a prior loadSettings, because entries is null before it.
        for (Object well : entries) {
            MenuItemEntry entry = (MenuItemEntry) well;
            keyStrokeById.put(entry.getIdentifier(), entry.getKeyStroke());
        }
        target.update(keyStrokeById);
    }

    public void loadSettings(@NotNull KeyStrokeSynchronizer source) {
        if (source == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null",
                    "0"));
        }
        // A fresh list on each load, so edits not yet stored are dropped. The collector gets this
        // editor and the source while the store visits every item.
        entries = new ArrayList();
        store.visitAll(new ItemCollector(this, keyBindings, source));
        tableModel.setSuggestions(entries);
    }

    private void updateMessage(NodeSelection selection) {
        // Uses the key typed in the field rather than the rows' own keys, so the warning appears
        // before anything is assigned.
        Accelerator accelerator = acceleratorField.getKey();

        if (accelerator == null) {
            setMessage(null);
            return;
        }
        // Each selected entry is checked against every loaded entry, not just the visible rows.
        final List conflicts = findConflicts(selection.getSelectionSet(), accelerator);
        setMessage(conflicts.isEmpty()
                ? null : buildConflictMessage(conflicts));
    }

    @NotNull
    private String buildConflictMessage(List conflicts) {
        final StringBuilder builder = new StringBuilder();
        builder.append("This accelerator is already used for ");
        builder.append(((MenuItemEntry) conflicts.get(0)).getMenuItemName());
        if (conflicts.size() > 1) {
            builder.append(" and other menu items");
        }
        builder.append(".");
        String x = builder.toString();
        if (x == null) {
            throw new IllegalStateException(String.format(
                    "@NotNull method must not return null"));
        }
        return x;
    }

    /**
     * Adds at most one clash per selected entry: the first other entry with the same key. The same
     * other entry can appear more than once when it clashes with several selected entries.
     */
    private List findConflicts(Set entries, Accelerator accelerator) {
        final List conflicts = new ArrayList();
        for (Object object : entries) {
            MenuItemEntry entry = (MenuItemEntry) object;
            final Object conflict = findConflict(accelerator, entry, this.entries);
            if (conflict != null) {
                conflicts.add(conflict);
            }
        }
        return conflicts;
    }

    /**
     * The field is only editable for exactly one row. For any other count it is emptied and
     * disabled, so a key is never shown for a mixed selection.
     */
    private void updateAcceleratorField() {
        List items = table.getSelectedRows();
        if (items.size() == 1) {
            acceleratorField.setKey(commonAccelerator(items));
            acceleratorField.setEnabled(true);
        } else {
            acceleratorField.setKey(null);
            acceleratorField.setEnabled(false);
        }
    }

    private UiAction createAssignButton(NodeSelection selection) {
        // The Assign action, named by getTitle.
        RowSelectionFilter action = new MoveCommand(this, selection);
        action.setName(getTitle());
        action.register();
        return action;
    }

    private UiAction createClearButton(NodeSelection selection) {
        RowSelectionFilter action = new ClearKeyStrokesAction(this, selection);
        action.setName("Clear");
        action.register();
        return action;
    }

    private UiAction createResetButton(NodeSelection selection) {
        RowSelectionFilter action = new ResetAcceleratorsAction(this, selection);
        action.setName("Reset");
        action.register();
        return action;
    }

    /**
     * The key field must hold a key, which checkNotNull enforces before anything changes.
     */
    void assignAccelerator(@NotNull Set entries) {
        if (entries == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null",
                    "0"));
        }
        final Accelerator accelerator =
                Assertions.checkNotNull(acceleratorField.getKey());
        // Collects every entry whose key changes, including cleared clashes, so the table can
        // refresh those rows.
        final Set cleared = new HashSet();
        final List conflicts = findConflicts(entries, accelerator);

        // With no clash the key is applied at once. Otherwise the dialog's handler applies it
        // after the user answers.
        if (conflicts.isEmpty()) {
            applyAccelerator(accelerator, entries, cleared);
            return;
        }
        final String message = buildConflictMessage(conflicts);
        ClearOthersHandler action = new ClearOthersHandler(
                AcceleratorEditor.this,
                conflicts,
                cleared,
                accelerator,
                entries);
        new TwoButtonDialog(
                getPageName(),
                "Other menu items have this accelerator assigned. Should their accelerator be cleared?",
                message,
                "Clear Others",
                "Keep Others",
                true,
                false,
                dialogParent)
                .show(action);
    }

    /**
     * Also called by ClearOthersHandler once the dialog is answered, with cleared possibly already
     * holding the entries it emptied.
     */
    void applyAccelerator(Accelerator accelerator, Set entries, Set cleared) {
        for (Object object : entries) {
            MenuItemEntry entry = (MenuItemEntry) object;
            entry.setKeyStroke(accelerator);
            cleared.add(entry);
        }

        // Both sets are narrowed in place to rows the table currently holds, since the filter may
        // hide some entries that still changed.
        final Set treeItems = new HashSet(table.getRows());
        cleared.retainAll(treeItems);
        entries.retainAll(treeItems);
        table.updateSelection(cleared, entries);
    }

    @Nullable
    private MenuItemEntry findConflict(Accelerator accelerator, MenuItemEntry excluding, Iterable within) {
        for (Object entry : within) {
            MenuItemEntry candidate = (MenuItemEntry) entry;
            if (candidate == excluding) {
                continue;
            }
            if (accelerator.equals(candidate.getKeyStroke())) {
                return candidate;
            }
        }
        return null;
    }

    @Nullable
    private Accelerator commonAccelerator(List entries) {
        Accelerator accelerator = null;
        boolean first = true;
        for (Object entry : entries) {
            MenuItemEntry item = (MenuItemEntry) entry;
            if (first) {
                accelerator = item.getKeyStroke();
                first = false;
            } else if (!Objects.equals(item.getKeyStroke(), accelerator)) {
                return null;
            }
        }
        return accelerator;
    }
}
