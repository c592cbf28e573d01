/*
 * Passes each change reported to this listener on to the sync toolbar item as a refresh, handed to
 * UiThread.syncExecUnless together with the cache.
 */
package norterex;

class PullRequestChangeListener implements DateChangeListener<ChangeListener7> {

	final AbstractHostingCache			cache;
	final PullRequestSyncItem	syncItem;

	PullRequestChangeListener(PullRequestSyncItem syncItem, AbstractHostingCache aPullRequestHelper) {
		this.syncItem = syncItem;
		this.cache = aPullRequestHelper;
	}

	@Override
	public void notifyChanged(final ChangeListener7 change) {
		UiThread.syncExecUnless(() -> {
			syncItem.refresh();
		}, cache);
	}
}
