package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command that runs off the SWT thread with a dialog parent from its callback, and hands its
 * result to the callback to show on the SWT thread. A failure is logged and handed back to the runner
 * as a result that shows the error.
 */
public abstract class ContextCommand implements UpdateRequest {

    protected static final Logger2 log = LoggerFactory.getLogger("norterex.command");

    @NotNull
    private final EdtHolder callback;

    protected ContextCommand(@NotNull EdtHolder callback) {
        this.callback = callback;
    }

    /**
     * Does the work. Runs off the SWT thread; may return null when there is nothing to show.
     */
    @Nullable
    protected abstract EdtResult executeWith(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken,
        @NotNull DialogParent parent) throws NorteRexException;

    /**
     * Runs the command and passes a non-null result to the callback; only a failure is left for the
     * caller to show.
     */
    @Override
    @Nullable
    public final EdtResult run(@NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws TaskCancelledException {
        EdtResult result;
        try {
            result = executeWith(monitor, token, callback.asShellSource());
        } catch (NorteRexException ex) {
            log.warn(ex.getMessage(), ex);
            // Handed back, so that the runner shows it once its progress dialog has closed: a dialog
            // opened on top of that dialog closes with it.
            return parent -> ErrorDialogs.showErrorLater(ex, false, parent);
        }
        if (result != null) {
            callback.runOnShell(result);
        }
        return null;
    }
}
