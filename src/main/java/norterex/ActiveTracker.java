package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps track of the background activities of a window (refresh, clone, ...), each known by a
 * label object, and shows them in the window's status bar: the bar is busy while any activity is
 * active and shows the title of the first active one, in the order of the labels given. May be
 * called from any thread.
 */
public final class ActiveTracker {

	private final SelectionStatus status;
	private final List<Object> labels;
	private final Map<Object, Activity> activities = new HashMap<>();

	/**
	 * @param labels the labels in the order of precedence; labels not listed rank after them
	 */
	public ActiveTracker(@NotNull SelectionStatus status, @NotNull List<?> labels) {
		this.status = status;
		this.labels = new ArrayList<>(labels);
	}

	public void setActive(boolean active, @NotNull Object label) {
		final boolean changed;
		synchronized (this) {
			final Activity activity = activity(label);
			changed = activity.active != active;
			activity.active = active;
		}
		if (changed) {
			status.setBusy(active);
			showTitle();
		}
	}

	/** Sets the text shown for the activity while it is active; null for none. */
	public void setTitle(@Nullable String title, @NotNull Object label) {
		synchronized (this) {
			activity(label).title = title;
		}
		showTitle();
	}

	/** Sets the text shown after the activity's title, for example its progress; null for none. */
	public void setSubtitle(@Nullable String subtitle, @NotNull Object label) {
		synchronized (this) {
			activity(label).subtitle = subtitle;
		}
		showTitle();
	}

	private Activity activity(@NotNull Object label) {
		return activities.computeIfAbsent(label, key -> new Activity(rankOf(key)));
	}

	private int rankOf(@NotNull Object label) {
		final int index = labels.indexOf(label);
		return index >= 0 ? index : labels.size() + activities.size();
	}

	private void showTitle() {
		final String text;
		synchronized (this) {
			Activity first = null;
			for (Activity activity : activities.values()) {
				if (activity.active && (first == null || activity.rank < first.rank)) {
					first = activity;
				}
			}
			if (first == null || first.title == null) {
				text = null;
			}
			else {
				text = first.subtitle != null ? first.title + " " + first.subtitle : first.title;
			}
		}
		status.setText(text);
	}

	private static final class Activity {
		final int rank;
		boolean active;
		@Nullable String title;
		@Nullable String subtitle;

		Activity(int rank) {
			this.rank = rank;
		}
	}
}
