/*
 * Rebuilds the owning model after the file table selection changes, then notifies its context
 * listeners.
 */
package norterex;

class FileSelectionRefresher implements RowSelectionListener {

    final CommitSelectionModel owner;

    FileSelectionRefresher(CommitSelectionModel owner) {
        this.owner = owner;
    }

    @Override
    public void rowSelectionChanged() {
        this.owner.reload();
        this.owner.fireContextChanged();
    }
}
