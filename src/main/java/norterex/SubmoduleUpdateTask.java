/*
 * Works on one repository: it syncs either the given submodule or, when submodule is null, all of
 * them, then optionally updates submodules and reports the changeset as changed. The force flag
 * chosen in SubmoduleEditDialog decides both whether the update runs and whether an event-thread
 * warning is returned afterward.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Task to synchronize one or all submodules, optionally followed by an update.
 */
final class SubmoduleUpdateTask extends SingleRepositoryTask {

    private final UnixPath submodule;
    private final boolean force;
    private final BranchCallback repository;
    private final MenuItemNamer callback;


    public SubmoduleUpdateTask(RepositoryRoot repo, UnixPath submodule, boolean force, @NotNull BranchCallback branch, @NotNull MenuItemNamer callback) {
        super(repo);

        this.submodule = submodule;
        this.force = force;
        this.repository = branch;
        this.callback = callback;
    }


    @Override
    protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink output, @NotNull PathChangeListener listener, @NotNull ProgressMonitor progress, @NotNull CancelToken cancel) throws NorteRexException {
        SubmoduleCommand cmd = environment.getGitSubmoduleCommand();
        if (this.submodule != null) {
            cmd.sync(this.submodule, output.getOutputMode(), progress);
        } else {
            cmd.syncAll(output.getOutputMode());
        }

        if (this.force) {
            // The update is given the changeset root and SubmoduleRecursionMode.always, whichever
            // single submodule was synced.
            SubmoduleUpdater.update(changeset.getRoot(), ClientEnvironmentCache.forEnvironment(environment), null, true, SubmoduleRecursionMode.always, false, output, listener, this.repository, progress, cancel);
        }

        listener.notifyChanged(changeset, DepthLevel.EMPTY, true);
        // Null means no follow-up; without the update, the user gets the warning from
        // SubmoduleUpdateResult instead.
        return this.force ? null : new SubmoduleUpdateResult(this);
    }
}
