/*
 * Immutable result of a history update: whether details are loaded, whether they are dirty, and an
 * optional StatusModel.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class LogDetails {
	/**
	 * Not loaded, not dirty and without details; HistoryUpdater.DUMMY hands this out.
	 */
	public static final LogDetails DEFAULT = new LogDetails(false, false, null);

	private final boolean loaded;
	private final boolean dirty;
	private final StatusModel details;

	public LogDetails(boolean loaded, boolean dirty, @Nullable StatusModel details) {
		this.loaded = loaded;
		this.dirty = dirty;
		this.details = details;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	public boolean isDirty() {
		return this.dirty;
	}

	@Nullable
	public StatusModel getDetailsHolder() {
		return this.details;
	}
}
