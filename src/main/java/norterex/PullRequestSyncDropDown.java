/*
 * Coalesced task that copies the cache's status message into the sync item's tooltip and turns the
 * button's refreshing state on or off.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class PullRequestSyncDropDown extends CoalescingTask {

	final AbstractHostingCache			cache;
	final PullRequestSyncItem	syncItem;

	PullRequestSyncDropDown(PullRequestSyncItem syncItem, int timeout, boolean strict, Control context,
			AbstractHostingCache aPullRequestHelper) {
		super(timeout, strict, context);
		this.syncItem = syncItem;
		this.cache = aPullRequestHelper;
	}

	@Override
	protected void doRun() {
		syncItem.setToolTip(cache.getStatusMessage());
		// While a refresh is pending, this same task is requested again (syncDropDown is this
		// instance), so the status keeps being checked until the cache reports nothing pending.
		if (cache.isRefreshPending()) {
			syncItem.syncButton.setRefreshing(true);
			syncItem.syncDropDown.request();
		} else {
			syncItem.syncButton.setRefreshing(false);
		}
	}
}
