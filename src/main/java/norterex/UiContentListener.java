package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Passes received values to a state on the UI thread.
 */
final class UiContentListener implements ValueCallback {
	/**
	 * State wrapped by this listener.
	 */
	private final ChangeFilterModel state;

	/**
	 * Creates new listener for specified state.
	 *
	 * @param state
	 *            state to be updated
	 */
	public UiContentListener(ChangeFilterModel state) {
		this.state = state;
	}

	@Override
	public void accept(@Nullable UnixPath path) {
		// Callers may be on any thread; syncExec makes the update run on the UI thread and waits
		// for it.
		UiThread.syncExec(() -> state.setSelection(path));
	}
}
