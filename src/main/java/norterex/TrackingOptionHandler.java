/*
 * Handles the answer to the tracking dialog. The primary "Configure" choice sets autoConfigure on
 * the TrackingPrompt. Both choices then go on to the SVN push-mode prompt for the remote-tracking
 * branches.
 */
package norterex;

import java.util.Set;

class TrackingOptionHandler extends TwoOptionHandler {

	final Set branches;
	final DialogParent dialogParent;
	final Runnable onDone;
	final TrackingPrompt owner;

	TrackingOptionHandler(TrackingPrompt owner, Set set, DialogParent monitor, Runnable runnable) {
		super();
		this.owner = owner;
		this.branches = set;
		this.dialogParent = monitor;
		this.onDone = runnable;
	}

	@Override
	protected void onPrimary() {
		owner.autoConfigure = true;
		owner.promptPushMode(branches, dialogParent, onDone);
	}

	@Override
	protected void onSecondary() {
		owner.promptPushMode(branches, dialogParent, onDone);
	}
}
