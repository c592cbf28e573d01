/*
 * Submodule task whose updateSubmodule initialises the given path against one fixed repository
 * location, optionally resetting the working tree, using the environment's SVN command. Once the
 * update is done, afterUpdate schedules a clone for the changeset through the shared clone
 * manager.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SvnSubmoduleInitTask extends AbstractSubmoduleTask {
    private final SvnCloneManager cache;
    private final RepoLocation versionControl_repository;
    private final boolean resetWorkingTree;

    public SvnSubmoduleInitTask(Changeset changeset, @NotNull RepoLocation repoLocation, boolean includeModules, boolean resetWorkingTree, @NotNull BranchCallback callback, @NotNull MenuItemNamer factory, @NotNull SvnCloneManager cache) {
        super(changeset, includeModules, callback, factory);
        this.versionControl_repository = repoLocation;
        this.resetWorkingTree = resetWorkingTree;
        this.cache = cache;
    }

    @Override
    protected void updateSubmodule(UnixPath path, ClientEnvironment environment, OutputLineSink sink, ProgressMonitor monitor, CancelToken cancelToken) throws NorteRexException {
        environment.getSvnCommand().initPath(path, this.versionControl_repository, this.resetWorkingTree);
    }

    @Override
    protected void afterUpdate(Changeset changeset) {
        // The clone is scheduled for the changeset's directory and its repository path.
        this.cache.scheduleClone(new DirectoryRepository(changeset.getFile()), changeset.getRepoPath());
    }
}
