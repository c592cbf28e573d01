package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A background request started from a window: it runs off the SWT thread and gets the window's
 * dialog parent for any prompt it raises, while its result is shown through the window's
 * callback.
 */
public abstract class ActionSupport implements UpdateRequest {

	@NotNull private final EdtHolder callback;

	protected ActionSupport(@NotNull EdtHolder callback) {
		this.callback = callback;
	}

	/**
	 * Does the work; runs off the SWT thread.
	 *
	 * @param parent the parent for dialogs raised while the request runs
	 * @return what to show on the SWT thread afterwards; null for nothing
	 */
	@Nullable
	protected abstract EdtResult executeWith(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) throws TaskCancelledException;

	@Override
	@Nullable
	public final EdtResult run(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws TaskCancelledException {
		return executeWith(monitor, cancelToken, callback.asShellSource());
	}
}
