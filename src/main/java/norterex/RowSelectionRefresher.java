/*
 * Rebuilds the owning model after the graph row selection changes, then notifies its context
 * listeners.
 */
package norterex;

class RowSelectionRefresher implements RowSelectionListener3 {

    final CommitSelectionModel owner;

    RowSelectionRefresher(CommitSelectionModel owner) {
        this.owner = owner;
    }

    @Override
    public void rowSelectionChanged() {
        this.owner.reload();
        this.owner.fireContextChanged();
    }
}
