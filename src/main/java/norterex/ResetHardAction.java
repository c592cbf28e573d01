package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gets a repository out of a cherry-picking, reverting or merging state by a hard reset to HEAD,
 * which drops every local change, in the repository and its submodules.
 */
public final class ResetHardAction extends SingleRepositoryTask {
    private final BranchCallback callback;

    public ResetHardAction(@NotNull RepositoryRoot repository, @Nullable BranchCallback callback) {
        super(repository);
        this.callback = callback;
    }

    @Nullable
    @Override
    protected EdtResult executeOn(@NotNull Changeset target,
                                             @NotNull ClientEnvironment clientEnvironment,
                                             @NotNull OutputLineSink sink,
                                             @NotNull PathChangeListener changeListener,
                                             @NotNull ProgressMonitor progressMonitor,
                                             @NotNull CancelToken cancelToken) throws NorteRexException {
        Log.info("Reset hard " + target);
        SubmoduleUpdater.updateWithHook(new CancellableStep() {
            @Override
            public boolean process(@NotNull ClientEnvironment environment, @NotNull OutputLineSink output, @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken token) throws NorteRexException {
                environment.getGitResetCommand().resetPaths(false, output.getOutputMode(), BranchName.head, ResetMode.HARD, monitor);
                // The saved message and cherry-pick state belonged to the aborted operation.
                PendingMessage.load(target.getRoot()).clear();
                PendingCherryPickState.forRepository(target.getRoot()).clear();
                return true;
            }
        }, SubmoduleRecursionMode.on, clientEnvironment, this.callback, sink, changeListener, progressMonitor, cancelToken);
        changeListener.notifyChanged(target, DepthLevel.INFINITY, false);
        return null;
    }
}
