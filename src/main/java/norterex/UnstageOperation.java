/*
 * Unstages a group of paths. When HEAD resolves, the paths are reset to it. When HEAD does not
 * resolve, there is no commit to reset to, so the paths are removed from the index with the rm
 * command. In both cases the scan listener is notified afterwards.
 */
package norterex;

import java.util.Collection;
import java.util.List;

final class UnstageOperation extends RepositoryGroupedTask {

    public UnstageOperation(Collection<? extends UnixPath> paths) {
        super(paths);
    }

    @Override
    protected void executeGroup(List paths, ClientEnvironment environment, OutputLineSink output, CollectionChangeListener scans, ProgressMonitor progressMonitor, CancelToken cancelToken) {
        LOG.info("Unstage " + paths);

        // unstage in repository
        if (environment.getGitRepo().resolveHead() != null) {
            environment.getGitResetCommand().reset(paths, output.getOutputMode(), progressMonitor);
        } else
            environment.getRmCommand().remove(paths, true, true, output.getOutputMode(), progressMonitor);

        // Notifies with INFINITY depth, whereas StageOperation uses EMPTY.
        scans.notifyItemsChanged(paths, DepthLevel.INFINITY, false);
    }
}
