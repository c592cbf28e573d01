/*
 * Runnable that calls RefWatcher.onRefChanged for a selection captured at construction;
 * RefWatcher.performOn builds one and passes it to checkExtensionsEnabled.
 */
package norterex;

class RefUpdateTask
        implements Runnable {
    final HgRepositorySelection ref;
    final RefWatcher owner;

    RefUpdateTask(RefWatcher paramRefWatcher, HgRepositorySelection paramSelectionEvent2) {
        this.owner = paramRefWatcher;
        this.ref = paramSelectionEvent2;
    }

    @Override
    public void run() {
        this.owner.onRefChanged(this.ref);
    }
}
