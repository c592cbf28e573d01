/*
 * Settings page that edits a ToolBarStructure through a two-table chooser. One list offers every
 * registered action plus one fixed and one stretching separator; the other holds the toolbar's
 * current items in order. fillStructure loads a structure into the chooser and the checkbox, and
 * saveStructure writes the chosen rows back. createControl must run before either one, because
 * both use the checkbox it creates. Action rows take their icon, description and tooltip from the
 * registry.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToolBarPanel {
    private final ActionRegistry2 actions;
    private final DualTableChooser toolBar;
    private CheckboxField textBelowIconCheckBox;

    public ToolBarPanel(@NotNull ActionRegistry2 actions) {
        this.actions = actions;
        this.toolBar = new ToolBarEditorModel(this, true);
    }

    public String getTitle() {
        return "Toolbar";
    }

    public void createControl(Composite parent) {
        Composite panel = WidgetFactory.createOutlinedComposite(parent);
        Control buttons = this.toolBar.createControl(null, panel);
        this.textBelowIconCheckBox = new CheckboxField("Show text below icon", panel);
        MnemonicAssigner mn = MnemonicAssigner.create();
        this.toolBar.registerButtons(mn);
        this.textBelowIconCheckBox.applyStyle(mn);
        mn.assign();
        GridLayoutHelper lh = GridLayoutHelper.createGrid(panel);
        lh.addColumnGrow();
        lh.addRowScaled();
        lh.addColumnFixed();
        lh.addRowFixed();
        lh.place(buttons, 0, 0);
        lh.placeEntry(this.textBelowIconCheckBox, 2, 0);
    }

    public void fillStructure(@NotNull ToolBarStructure toolBar, @Nullable Set filter) {
        List items = new ArrayList();

        ActionId action;
        // Each action from actionsWith(true, true) goes through addIfVisible, so a non-null filter
        // narrows the available list in the same way it narrows the loaded toolbar.
        for(Iterator it = this.actions.actionsWith(true, true).iterator(); it.hasNext(); this.addIfVisible(action, filter, items)) {
            action = (ActionId)it.next();
        }

        // Both separator kinds are always offered, whatever the filter.
        items.add(this.createSeparator(false));
        items.add(this.createSeparator(true));
        List selection = new ArrayList();
        // The collector appends the structure's current items to selection, using the same filter
        // set.
        toolBar.accept(new ToolBarItemCollector(this, selection, filter));
        this.toolBar.setItems(selection, items);
        this.textBelowIconCheckBox.setChecked(toolBar.isTextBelowIcon());
    }

    public void saveStructure(@NotNull ToolBarStructure toolBar) {
        // Clearing first makes the saved order exactly the order of the selected rows.
        toolBar.clearItems();
        Iterator it = this.toolBar.getSelectedItems().iterator();

        while(true) {
            while(it.hasNext()) {
                ToolBarEntry item = (ToolBarEntry)it.next();
                if (item.isSeparator()) {
                    toolBar.addSeparator(item.stretching);
                } else {
                    toolBar.addAction(item.action);
                }
            }

            toolBar.setTextBelowIcon(this.textBelowIconCheckBox.isChecked());
            return;
        }
    }

    final void addIfVisible(@NotNull ActionId action, @Nullable Set filter, @NotNull List target) {
        // A null filter admits every action, although addActionItem may still leave it out.
        if (filter == null || filter.contains(action)) {
            this.addActionItem(action, target);
        }
    }

    @NotNull
    RowSelectionFilter createAction(String label, boolean stretching) {
        // The separator action works on the chooser's selected side, inserting into that table.
        RowSelectionModel model = this.toolBar.getSelectedCollection();
        ItemsTableBinding table = this.toolBar.getSelectedModel();
        RowSelectionFilter action = new ToolBarAddSeparatorAction(this, model, stretching, table);
        action.setName(label);
        action.register();
        return action;
    }

    @NotNull
    ToolBarEntry createSeparator(boolean stretching) {
        ToolBarEntry tbe = new ToolBarEntry(null, null, null, stretching ? "A separator with variable width." : "A separator with fixed width.", stretching);
        return tbe;
    }

    private void addActionItem(ActionId action, List target) {
        // The registry description becomes the row tooltip and the registry tooltip becomes the
        // row text. Actions with no description are left out entirely, and kept ones must have a
        // non-null tooltip or the check fails.
        String tooltip = this.actions.descriptionOf(action);
        if (tooltip != null) {
            Image icon = this.actions.iconOf(action);
            String text = Assertions.checkNotNull(this.actions.tooltipOf(action));
            target.add(new ToolBarEntry(action, icon, tooltip, text, false));
        }
    }
}
