/*
 * UI action that selects every selectable item of its owner's selectable collection, or deselects
 * them all when each selectable item is already selected.
 */
package norterex;

import java.util.Collection;

class ToggleSelectionAction extends UiAction {
    final SelectionActions owner;

    ToggleSelectionAction(SelectionActions owner, String text) {
        super(text);
        this.owner = owner;
    }

    @Override
    protected void executeAction() {
        Collection elementsToWrite = owner.getSelectableItems();

        boolean allSelected = owner.allSelected(elementsToWrite);

        boolean selected = !allSelected;

        owner.applySelection(selected, elementsToWrite);
    }
}
