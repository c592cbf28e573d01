/*
 * Two-table chooser for the toolbar editor whose rows are ToolBarEntry values labelled by
 * ToolBarItemLabelProvider. Its button bar gains two actions that add fixed or stretching
 * separators before the inherited buttons. Separators are the only items that need conversion, and
 * each conversion builds a fresh separator through the panel instead of reusing the row.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ToolBarEditorModel extends DualTableChooser {
    final ToolBarPanel owner;

    ToolBarEditorModel(ToolBarPanel owner, boolean sortAvailable) {
        super(sortAvailable);
        this.owner = owner;
    }

    @Override
    protected TableModel createTableModel(String title) {
        return new ToolBarItemLabelProvider(this, title);
    }

    @Override
    protected void addToolbarButtons(MenuBuilder flow) {
        flow.addNonDefault(this.owner.createAction("Add Fixed Separator", false));
        flow.addNonDefault(this.owner.createAction("Add Stretching Separator", true));
        flow.refreshDirty();
        super.addToolbarButtons(flow);
    }

    protected boolean isSeparator(ToolBarEntry item) {
        return item.isSeparator();
    }

    @NotNull
    protected ToolBarEntry copyItem(@NotNull ToolBarEntry item) {
        // Only separators reach this point, because needsConversion returns true only for them.
        Assertions.check(item.isSeparator());
        // A new instance is required because a separator compares equal only to itself.
        ToolBarEntry res = this.owner.createSeparator(item.stretching);
        return res;
    }

    @Override
    @NotNull
    protected Object convertItem(@NotNull Object item) {
        ToolBarEntry res = this.copyItem((ToolBarEntry)item);
        return res;
    }

    @Override
    protected boolean needsConversion(Object item) {
        return this.isSeparator((ToolBarEntry)item);
    }
}
