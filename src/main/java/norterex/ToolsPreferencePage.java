/*
 * Preference page that lists external tools in a four-column table, with buttons to add, edit,
 * re-add defaults, export and import. createControl builds the table, wraps it in an
 * ItemsTableBinding and a KeyedDualTableChooser, and lays out the help label, table and buttons in
 * a grid. setToolList must follow createControl, because it uses the binding and table created
 * there. It also sets toolRegistry, which addTool, editTool and the import and re-add actions
 * read. runOnClick and select open a ToolEditorPanel to edit or add a row.
 */
package norterex;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ToolsPreferencePage implements PageFactory, DualTableChooserOptions
{
    static final Logger2 log = LoggerFactory.getLogger("preferences.externalTools");

    /**
     * Source of the default tools for the re-add action.
     */
    final InstallLayout installLayout;
    /**
     * Parent for every dialog the page and its actions open.
     */
    final DialogParent parent;

    /**
     * Wrap width for the help label.
     */
    private final int labelWidth;

    /**
     * Package-visible so the import and re-add actions can replace its rows.
     */
    AcceleratorTable table;
    private ItemsTableBinding binding;
    private KeyedDualTableChooser chooser;
    /**
     * Null until setToolList runs.
     */
    ToolRegistry toolRegistry;

    public ToolsPreferencePage(@NotNull InstallLayout installLayout, int labelWidth, @NotNull DialogParent parent)
    {
        this.installLayout = installLayout;
        this.parent = parent;
        this.labelWidth = labelWidth;
    }

    @Override
    public String getTitle()
    {
        return ToolStrings.getToolsTitle();
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent)
    {
        // Preferred table size, 180 by 120, passed as a Point.
        int innerMaximum = 180;
        int outerMaximum = 120;

        Composite control = WidgetFactory.createOutlinedComposite(parent);
        this.table =
            new AcceleratorTable(false, control);
        this.table.addColumn(new NameColumn7(this, ToolStrings.getNameLabel()));
        this.table.addColumn(new AppliesToColumn(this, ToolStrings.getAppliesToLabel()));
        this.table.addColumn(new AcceleratorColumn(this, ToolStrings.getShortcutLabel()));
        this.table.addColumn(new ShortcutColumn(this, ToolStrings.getAcceleratorLabel()));
        this.table.setPreferredSize(new Point(innerMaximum, outerMaximum));
        Control tableControl = this.table.getControl();

        this.binding = new ItemsTableBinding(this.table);

        this.chooser = new KeyedDualTableChooser(this.binding, this);
        // Called on the chooser right after it is built and before buildButtons.
        this.chooser.initReplaceAction();

        UiAction reAddDefaultsAction = createReAddDefaultsAction();
        // Must come after the chooser exists, because the export action is bound to the chooser's
        // context.
        UiAction exportAction = createExportAction();
        UiAction importAction = createImportAction();

        // the leading null stands in for the chooser's default action slot
        List actions =
            Arrays.asList(new UiAction[]{null, reAddDefaultsAction, exportAction, importAction});
        // The list's first slot is null, followed by re-add defaults, export and import.
        Control buttonControl = this.chooser.buildButtons(actions, control);

        // Three columns (growing, margin, scaled) and three rows (fixed, section gap, scaled).
        GridLayoutHelper grid = GridLayoutHelper.createGrid(control);
        grid.addColumnGrow();
        grid.addColumnMargin();
        grid.addColumnScaled();

        grid.addRowFixed();
        grid.addSectionGapRow();
        grid.addRowScaled();

        grid.placeSpan(TextControls.createWrappedLabel(ToolStrings.getHelpText(), UiThread.getEventQueue().getSmallFont(), this.labelWidth, control), 0, 0, 1, 3);

        grid.place(tableControl, 2, 0);
        grid.place(buttonControl, 2, 2);

        return control;
    }

    @Override
    public void setup(@NotNull MnemonicAssigner assigner)
    {
        // Needs the chooser from createControl; each of its buttons gets a mnemonic.
        this.chooser.forEachButton(assigner);
    }

    @Override
    public ObservableItemList getList()
    {
        // Served from the binding, so it is only available after createControl.
        return this.binding.getItems();
    }

    public void addTool(ActionBarBuilder actionBuilder, EditorSetting source, ObjectConsumer callback)
    {
        // The dialog lists the registry's variables, so setToolList must have run before this.
        ToolEditorPanel dialog = new ToolEditorPanel("Add external tool", DialogStrings.getAddTitle(),
                this.toolRegistry.getVariables(),
                this.parent);
        dialog.requestValue(source, callback);
    }

    public void editTool(EditorSetting tool, ActionBarBuilder actionBuilder, Runnable callback)
    {
        ToolEditorPanel dialog = new ToolEditorPanel(
                "Edit external tool",
                DialogStrings.getEditTitle(),
                this.toolRegistry.getVariables(),
                this.parent
        );
        // Uses the same variables as addTool, but opens with the tool to edit and the callback.
        dialog.setValue(tool, callback);
    }

    public void setToolList(ToolRegistry registry)
    {
        this.toolRegistry = registry;

        ObservableItemList list = registry.getTools();
        this.binding.setItems(list);

        // The first row is selected only when there is one; an empty list leaves nothing selected.
        if (list.size() > 0)
        {
            this.table.selectFirst();
        }
    }

    @NotNull
    private UiAction createReAddDefaultsAction()
    {
        return new ReAddDefaultsAction(this, "Re-Add Defaults");
    }

    @NotNull
    private UiAction createExportAction()
    {
        return new ExportAction(this, this.chooser.getContext());
    }

    @NotNull
    private UiAction createImportAction()
    {
        return new ImportAction(this, DialogStrings.appendEllipsis("Import"));
    }

    @Override
    public void runOnClick(Object row, ActionBarBuilder actionBuilder, Runnable callback)
    {
        // The row comes in untyped and is cast to EditorSetting for the edit dialog.
        editTool((EditorSetting) row, actionBuilder, callback);
    }

    @Override
    public void select(ActionBarBuilder actionBuilder, Object selected, ObjectConsumer callback)
    {
        // The selected row comes in untyped and is cast to EditorSetting before it is handed to
        // the add dialog.
        addTool(actionBuilder, (EditorSetting) selected, callback);
    }

}
