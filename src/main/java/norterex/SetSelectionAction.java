/*
 * UI action that, when executed, sets each selectable item of its owner's getItems collection to
 * one fixed selection state.
 */
package norterex;

class SetSelectionAction extends UiAction {
    final boolean appliedState;
    final SelectionActions owner;

    SetSelectionAction(SelectionActions owner, String text, boolean selected) {
        super(text);
        this.appliedState = selected;
        this.owner = owner;
    }

    @Override
    protected void executeAction() {
        owner.applySelection(appliedState, owner.getItems());
    }
}
