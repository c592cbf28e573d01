package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command that runs off the SWT thread and hands back a result to show on it. A failure is
 * logged and turned into a result that shows the error.
 */
public abstract class AbstractCommand2 implements UpdateRequest {

	public static final Logger2 log = LoggerFactory.getLogger("norterex.command");

	/**
	 * Does the work. Runs off the SWT thread; may return null when there is nothing to show.
	 */
	@Nullable
	protected abstract EdtResult execute(@NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException;

	@Override
	@Nullable
	public final EdtResult run(@NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws TaskCancelledException {
		try {
			return execute(monitor, token);
		}
		catch (NorteRexException ex) {
			log.warn(ex.getMessage(), ex);
			return parent -> ErrorDialogs.showErrorLater(ex, false, parent);
		}
	}
}
