/*
 * Aborts an in-progress merge in one repository and its submodules, then reports the whole tree as
 * changed. The work runs through SubmoduleUpdater with recursion on, using MergeAbortTask as the
 * step and passing the optional branch callback along. A change notification follows the update,
 * and nothing is returned for later UI work.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MergeAbortAction extends SingleRepositoryTask {
    private final BranchCallback callback;

    public MergeAbortAction(@NotNull RepositoryRoot repository, @Nullable BranchCallback callback) {
        super(repository);
        if (repository == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.callback = callback;
        }
    }

    @Nullable
    @Override
    protected EdtResult executeOn(@NotNull Changeset target,
                                             @NotNull ClientEnvironment clientEnvironment,
                                             @NotNull OutputLineSink sink,
                                             @NotNull PathChangeListener changeListener,
                                             @NotNull ProgressMonitor progressMonitor,
                                             @NotNull CancelToken cancelToken) throws NorteRexException {
        // Each null argument is rejected by its position, counting target as 0.
        if (target == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "0"));
        } else if (clientEnvironment == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "1"));
        } else if (sink == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "2"));
        } else if (changeListener == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "3"));
        } else if (progressMonitor == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "4"));
        } else if (cancelToken == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null", "5"));
        } else {
            Log.info("Merge abort " + target);
            SubmoduleUpdater.updateWithHook(new MergeAbortTask(this, target),SubmoduleRecursionMode.on,
                clientEnvironment, this.callback, sink, changeListener, progressMonitor, cancelToken);
            // Sent after the update returns, marking every path under target as changed at
            // DepthLevel.INFINITY.
            changeListener.notifyChanged(target, DepthLevel.INFINITY, false);
            // Null tells the caller there is no follow-up result to run.
            return null;
        }
    }
}
