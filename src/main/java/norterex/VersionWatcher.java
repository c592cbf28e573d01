package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Watches a versioned text source: tells whether it changed since the last refresh, and tells the
 * listener whenever it changes.
 */
public final class VersionWatcher implements SourceListener {
	private final VersionSource source;
	private final VersionChangeListener listener;
	private Object token;

	private VersionWatcher(@NotNull VersionSource source, @NotNull VersionChangeListener listener) {
		this.source = source;
		this.listener = listener;
		this.token = source.currentToken();
	}

	/**
	 * Creates a watcher that counts the source's current text as unchanged.
	 */
	@NotNull
	public static VersionWatcher create(@NotNull VersionSource source, @NotNull VersionChangeListener listener) {
		VersionWatcher watcher = new VersionWatcher(source, listener);
		source.addListener(watcher);
		return watcher;
	}

	/**
	 * @return whether the source changed since the last refresh
	 */
	public boolean isChanged() {
		return source.isChangedSince(token);
	}

	/**
	 * Counts the source's current text as unchanged.
	 */
	public void refresh() {
		token = source.currentToken();
		listener.onChange();
	}

	@Override
	public void onChanged() {
		listener.onChange();
	}

	/**
	 * The whole content was replaced, as when it is loaded: counts the new text as unchanged.
	 */
	@Override
	public void onReset() {
		refresh();
	}
}
