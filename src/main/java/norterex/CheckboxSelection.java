/*
 * Adapts SelectionActions to a checkbox column. All table rows are the items, and the table's
 * selected rows are the selectable items. An item counts as selected when it is checked and as
 * selectable when it can be toggled. Reporting a selection change replaces the table's selection
 * with the given set. The batch hooks do nothing.
 */
package norterex;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class CheckboxSelection extends SelectionActions {

    final CheckboxRenderer renderer;
    final AcceleratorTable selection;

    CheckboxSelection(CheckboxRenderer renderer, AcceleratorTable selection) {
        this.renderer = renderer;
        this.selection = selection;
    }

    @Override
    protected Collection getItems() {
        return selection.getRows();
    }

    @Override
    protected Collection getSelectableItems() {
        return selection.getSelectedRows();
    }

    @Override
    protected boolean isSelected(@NotNull Object item) {
        return renderer.isChecked(item);
    }

    @Override
    protected boolean isSelectable(@NotNull Object item) {
        return renderer.isToggleable(item);
    }

    @Override
    protected void setItemSelected(@NotNull Object item) {
        // Flips the check state rather than setting it, so calling this on a checked item unchecks
        // it.
        renderer.setChecked(item, !renderer.isChecked(item));
    }

    @Override
    protected void fireSelectionChanged(@NotNull Set selection) {
        this.selection.selectOnly(selection);
    }

    @Override
    protected void beginBatch() {
    }

    @Override
    protected void endBatch() {
    }
}
