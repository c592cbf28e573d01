/*
 * UI action bound to an OutputManager. It is enabled while any started group exists, and when run
 * it removes groups started at least 2000 ms ago, sparing the most recently added group when
 * others follow it.
 */
package norterex;

class CleanupTimer extends UiAction {
	final OutputManager owner;

	CleanupTimer(OutputManager owner) {
		this.owner = owner;
	}

	@Override
	protected boolean canEnable() {
		return super.canEnable() && owner.getExpiredGroups(0, false).size() > 0;
	}

	@Override
	protected void executeAction() {
		owner.cleanGroups(2000, true);
	}
}
