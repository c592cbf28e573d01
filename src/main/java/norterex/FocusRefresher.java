/*
 * Rebuilds the owning model when the focused component changes, then notifies listeners.
 */
package norterex;

class FocusRefresher implements FocusedComponentListener {

    final CommitSelectionModel owner;

    FocusRefresher(CommitSelectionModel owner) {
        this.owner = owner;
    }

    @Override
    public void focusedComponentChanged() {
        this.owner.reload();
        this.owner.fireContextChanged();
    }
}
