package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A background task: runs off the UI thread with progress and cancellation, and returns what is
 * then to be done on the UI thread.
 */
public interface Task3 {

	/**
	 * @return the result to run on the UI thread afterwards, or null when there is nothing to do
	 */
	@Nullable
	EdtResult run(@NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken) throws CancelledException;
}
