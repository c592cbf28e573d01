/*
 * Applies the image chosen by the deferred image control to the sync toolbar item's icon.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

class PullRequestSyncButton extends DeferredImageControl {

	final AbstractHostingCache		cache;
	final PullRequestSyncItem syncItem;

	PullRequestSyncButton(PullRequestSyncItem syncItem, Control toolbar, AbstractHostingCache aPullRequestHelper) {
		super(toolbar);
		this.syncItem = syncItem;
		this.cache = aPullRequestHelper;
	}

	@Override
	protected void setImage(@Nullable final Image image) {
		// A null image falls back to the cache's current status image, so the item still gets an
		// icon while no image is set.
		syncItem.setIcon(image == null ? cache.getStatusImage() : image);
	}
}
