/*
 * Reacts to change notices (casting notifyChanged's argument to ChangeNotice) by reloading the
 * owning selection model, then notifying its context listeners.
 */
package norterex;

class CommitChangeRefresher implements DateChangeListener {

    final CommitSelectionModel owner;

    CommitChangeRefresher(CommitSelectionModel owner) {
        this.owner = owner;
    }

    public void onChange(ChangeNotice ev) {
        this.owner.reload();
        this.owner.fireContextChanged();
    }

    @Override
    public void notifyChanged(Object o) {
        onChange((ChangeNotice) o);
    }
}
