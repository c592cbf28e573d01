/*
 * An ItemStore that keeps no state: every item is always due and never active, and tick and start
 * calls are ignored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class NoOpNotificationFilter implements ItemStore {

	@Override
	public void onTick(@NotNull Notification item, long nowMs) {
	}

	@Override
	public boolean isDue(@NotNull Notification item, long nowMs) {
		return true;
	}

	@Override
	public void onStart(@NotNull Notification item) {
	}

	@Override
	public boolean isActive(@NotNull Notification item) {
		return false;
	}

}
