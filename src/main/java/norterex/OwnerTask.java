/*
 * A DelayedTask whose tick calls flush on the ThrottledRunner that owns it.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class OwnerTask extends DelayedTask {
	final ThrottledRunner owner;

	OwnerTask(ThrottledRunner owner, int delay, boolean repeat, Widget control) {
		super(delay, repeat, control);
		this.owner = owner;
	}

	@Override
	protected void onTick() {
		owner.flush();
	}
}
