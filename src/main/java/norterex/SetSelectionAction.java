package norterex;

/**
 * Applies a fixed state to all items from getItems().
 */
class SetSelectionAction extends UiAction {
    final boolean selected2;
    final SelectionActions owner;

    SetSelectionAction(SelectionActions owner, String text, boolean selected) {
        super(text);
        this.selected2 = selected;
        this.owner = owner;
    }

    @Override
    protected void getIndex() {
        owner.applySelection(selected2, owner.getItems());
    }
}
