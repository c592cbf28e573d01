/*
 * Inserts a new fixed or stretching separator into the selected-items table. It goes before the
 * selected row, or at the end when nothing is selected, and is then scrolled into view and
 * selected. The action is active only when the base check passes and at most one row is selected.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ToolBarAddSeparatorAction extends RowSelectionFilter {
    final boolean stretching;
    final ItemsTableBinding model;
    final ToolBarPanel owner;

    ToolBarAddSeparatorAction(ToolBarPanel owner, RowSelectionModel owners, boolean stretching, ItemsTableBinding model) {
        super(owners);
        this.owner = owner;
        this.stretching = stretching;
        this.model = model;
    }

    @Override
    protected boolean checkActive(@NotNull RowSelectionModel owners) {
        // Zero or one selected row keeps the action enabled; two or more rows disable it.
        return super.checkActive(owners) && owners.getSelectionCount() < 2;
    }

    protected void insertSeparator(@NotNull RowSelectionModel owners) {
        int sel = owners.getSelectedRow();
        ToolBarEntry item = this.owner.createSeparator(this.stretching);
        ObservableItemList target = this.model.getItems();
        // A negative row index means nothing is selected, so the separator is appended at the end.
        if (sel >= 0) {
            target.add(sel, item);
        } else {
            target.add(item);
        }

        AcceleratorTable list = this.model.getTable();
        Set curr = Collections.singleton(item);
        // The new item is wrapped in a one-element set so it alone is scrolled to and selected.
        list.showFirstItem(curr);
        list.selectItems(curr);
    }

    @Override
    protected void performOn(@NotNull Object o) {
        this.insertSeparator((RowSelectionModel)o);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object data) {
        return this.checkActive((RowSelectionModel)data);
    }
}
