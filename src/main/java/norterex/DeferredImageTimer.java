/*
 * Timer ticks for DeferredImageControl; the image is refreshed only while the owner is marked
 * visible, so a late tick after turning refreshing off does nothing.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class DeferredImageTimer extends DelayedTask {
	final DeferredImageControl owner;

	DeferredImageTimer(final DeferredImageControl owner, final int delay, final boolean autoRestart, final Widget widget) {
		super(delay, autoRestart, widget);
		this.owner = owner;
	}

	@Override
	protected void onTick() {
		if (owner.visible) {
			owner.refresh();
		}
	}
}
