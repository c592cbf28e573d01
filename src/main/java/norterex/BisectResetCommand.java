/*
 * Task that ends a bisect session for one repository. It runs a BisectResetStep through the
 * submodule updater, then reports the changeset as changed at full depth.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BisectResetCommand extends SingleRepositoryTask {
    public BisectResetCommand(RepositoryRoot repository) {
        super(repository);
    }

    @Override
    @Nullable
    protected EdtResult executeOn(
            @NotNull Changeset changeset,
            @NotNull ClientEnvironment env,
            @NotNull OutputLineSink output,
            @NotNull PathChangeListener listener,
            @NotNull ProgressMonitor monitor,
            @NotNull CancelToken cancel) throws NorteRexException {
        Log.info("Bisect " + changeset + " reset");
        // Submodule recursion is on, and the completion callback argument is null.
        SubmoduleUpdater.updateWithHook(new BisectResetStep(this, env),
                SubmoduleRecursionMode.on, env, null, output, listener, monitor, cancel);
        listener.notifyChanged(changeset, DepthLevel.INFINITY, false);
        return null;
    }
}
