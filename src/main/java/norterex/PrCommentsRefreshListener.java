/*
 * On each change it runs a check through UiThread.syncExecUnless with the RefTree: if the manager
 * has a current repository that is not cached, the manager reloads it. Without a current
 * repository nothing happens.
 */
package norterex;

class PrCommentsRefreshListener implements DateChangeListener {
    final RefTree refTree;
    final PrCommentsManager manager;

	PrCommentsRefreshListener (PrCommentsManager _owner, RefTree _refTree) {
    	manager = _owner;
		refTree = _refTree;
    }
	public void onChange(ChangeListener7 _event) {
		UiThread.syncExecUnless(() -> {
            GitRepoSnapshot repo = manager.currentRepository();
            if (repo == null) {
				return;
			}
            if (!manager.isCached(repo)) {
				manager.reload(false, false);
			}
        }, refTree);
	}

	@Override
	public void notifyChanged(final java.lang.Object arg0) {
		onChange((ChangeListener7)arg0);
	}
}
