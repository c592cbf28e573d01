/*
 * Reporter wrapper that drops count updates and filters blocked-update notices before passing them
 * on.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ForwardingProgressListener extends ForwardingUpdateReporter {
	final UpdateController controller;

	ForwardingProgressListener(UpdateController controller, UpdateReporter reporter) {
		super(reporter);
		this.controller = controller;
	}




	/**
	 * Empty, so counts are discarded.
	 */
	@Override
	public void notifyCount(@NotNull String operation, int value) {

	}




	@Override
	public void notifyUpdateBlocked(@NotNull UpdateOutcome outcome, @NotNull String title, @NotNull String message) {

		// A local build that is newer or identical is not reported. Any other outcome goes to the
		// controller's reporter directly, not through super to the wrapped one.
		if (outcome == UpdateOutcome.LOCAL_BUILD_MORE_RECENT) {
			return;
		}
		if (outcome == UpdateOutcome.LOCAL_BUILD_IDENTICAL) {
			return;
		}
		controller.reporter.notifyUpdateBlocked(outcome, title, message);
	}
}
