/*
 * On each tick, flips the owning tray's showAlternate flag and updates its icon, doing nothing
 * once the tray item has been disposed. The interval, the repeat flag and the widget are passed on
 * to DelayedTask.
 */
package norterex;

import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.swt.widgets.Widget;

class TrayBlinkTimer extends DelayedTask {
	@Override
	protected void onTick() {
		if (item.isDisposed()) {
			return;
		}

		owner.showAlternate = !owner.showAlternate;
		owner.updateIcon();
	}


	TrayBlinkTimer (SwtSystemTray owner, int milliseconds, boolean repeating, Widget widget, TrayItem item) {
		super(milliseconds, repeating, widget);

		this.owner = owner;
		this.item = item;
	}

	// ---

	final SwtSystemTray owner;
	final TrayItem item;
}
