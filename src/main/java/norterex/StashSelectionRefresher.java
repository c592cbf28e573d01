/*
 * Forwards table row selection changes to the stash view model as a full refresh.
 */
package norterex;

class StashSelectionRefresher implements RowSelectionListener {
    final StashViewModel owner;

    StashSelectionRefresher(StashViewModel owner) {
        this.owner = owner;
    }

    @Override
    public void rowSelectionChanged() {
        this.owner.refresh();
    }
}
