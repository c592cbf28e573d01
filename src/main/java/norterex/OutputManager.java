/*
 * Root node of the output tree, holding OutputGroups with the newest first, plus the CleanupTimer
 * action that removes expired groups. setLock must supply the tree before any clean, because
 * cleanGroups wraps its removals in that tree's beginUpdate and endUpdate.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class OutputManager extends OutputItem {
	/**
	 * Read once at class load; the default of 60 minutes gives 3,600,000 ms.
	 */
	private static final long cleanAgeMillis = 60000L * new CleanAgeMinutesProp().getValue();
	private final UiAction cleanupTimer = new CleanupTimer(this);
	private CommitListTree owner;

	public OutputManager() {
		cleanupTimer.refreshEnabled();
	}

	@Override
	@Nullable
	public Drawable createListener() {
		return null;
	}

	@Override
	public void render(@NotNull TextAttributes attributes) {
		// Nothing
	}

	public UiAction getCurrentWidget() {
		return cleanupTimer;
	}

	public void cleanAll() {
		cleanGroups(0, false);
	}

	public void cleanOld() {
		cleanGroups(cleanAgeMillis, false);
	}

	public void clearGroup(OutputGroup group) {
		// Inserting at index 0 keeps the newest group first, which getExpiredGroups relies on to
		// spare it.
		insertChild(0, group);
		cleanupTimer.refreshEnabled();
	}

	public void restartTimer() {
		cleanupTimer.refreshEnabled();
	}

	public void setLock(CommitListTree lock) {
		owner = lock;
	}

	void cleanGroups(long maxAge, boolean onlyIfNotLast) {
		UiThread.checkSwtThread();
		owner.beginUpdate();
		try {
			List groups = getExpiredGroups(maxAge, onlyIfNotLast);
			for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
				OutputGroup group = (OutputGroup) iterator.next();
				removeChild(group);
			}
		} finally {
			owner.endUpdate();
		}
		cleanupTimer.refreshEnabled();
	}

	/**
	 * Collects started groups at least maxAge old, or every started group when maxAge <= 0.
	 * Unstarted groups (time 0) are skipped, and with onlyIfNotLast the first child is skipped
	 * when more follow. For example, with maxAge 2000, a group stamped 5000 ms ago is included.
	 */
	final List getExpiredGroups(long maxAge, boolean onlyIfNotLast) {
		List groups = isGrouped();
		List result = new ArrayList(groups.size());
		long currentTime = System.currentTimeMillis();
		int index = 0;
		for (Iterator iterator = groups.iterator(); iterator.hasNext(); index++) {
			OutputGroup group = (OutputGroup) iterator.next();
			long time = group.getStartTime();
			if (time == 0) {
				continue;
			}

			if (onlyIfNotLast && index == 0 && iterator.hasNext()) {
				continue;
			}

			if (maxAge <= 0 || currentTime - time >= maxAge) {
				result.add(group);
			}
		}
		return result;
	}
}
