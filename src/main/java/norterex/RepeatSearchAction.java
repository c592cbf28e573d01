/*
 * Repeats the owner's last search in one direction, or lets the owner handle the action when no
 * search has been stored yet.
 */
package norterex;

class RepeatSearchAction extends UiAction {

    final boolean backward;
    final RepeatableSearchAction owner;

    RepeatSearchAction(final RepeatableSearchAction owner, final boolean backward) {
        this.owner = owner;
        this.backward = backward;
    }

    @Override
    protected boolean canEnable() {
        // Needs an editor in the group, because the owner's execute asserts one is there.
        return super.canEnable() && owner.editorGroup.getEditor() != null;
    }

    @Override
    protected void executeAction() {
        // The stored value is the searcher kept from the last confirmed find dialog.
        final TextSearcher searcher = (TextSearcher) owner.pendingQueue.getValue();
        if (searcher != null)
            owner.execute(backward, searcher);
        else
            owner.performWithoutWidget();
    }
}
