/*
 * Stores the answer to the SVN push-mode dialog on the TrackingPrompt and then runs the
 * continuation. The primary option means push onto existing branches; the secondary option means
 * push as new branches.
 */
package norterex;

class PushTargetOptionHandler extends TwoOptionHandler {

	final Runnable onDone;
	final TrackingPrompt owner;

	PushTargetOptionHandler(TrackingPrompt owner, Runnable runnable) {
		super();
		this.owner = owner;
		this.onDone = runnable;
	}

	@Override
	protected void onPrimary() {
		owner.pushAsNew = false;
		onDone.run();
	}

	@Override
	protected void onSecondary() {
		owner.pushAsNew = true;
		onDone.run();
	}
}
