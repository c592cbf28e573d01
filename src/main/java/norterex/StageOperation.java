/*
 * Stages a group of paths. Paths with no index entry are first offered to
 * SubmoduleAddAction.addSubmodule and dropped from the list when that call reports success. The
 * remaining paths go to the git add command and are then reported as changed to the scan listener.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jgit.dircache.DirCacheEntry;

public final class StageOperation extends RepositoryGroupedTask {

    public StageOperation(Collection<? extends Changeset> paths) {
        super(paths);
    }

    @Override
    protected void executeGroup(List<UnixPath> paths, ClientEnvironment environment, OutputLineSink output, CollectionChangeListener scans, ProgressMonitor progressMonitor, CancelToken cancelToken) throws NorteRexException {
        LOG.info("Stage " + paths);

        // Works on a copy so that removing submodule paths leaves the caller's list unchanged.
        List<UnixPath> inputPaths = new ArrayList<>(paths);

        IndexCache indexCache = Assertions.checkNotNull(environment.getGitRepo().getIndex(true));
        Iterator<UnixPath> pli = inputPaths.iterator();
        while (pli.hasNext()) {
            UnixPath path = pli.next();
            DirCacheEntry indexEntry = indexCache.getIndex().getEntry(path, null);
            // Only paths missing from the index are tried as submodules; a false return keeps the
            // path for the normal add.
            if (indexEntry == null) {
                if (SubmoduleAddAction.addSubmodule(path, environment, output, scans, null))
                    pli.remove();
            }
        }

        // Skips the add and the notification when every path was handled as a submodule.
        if (inputPaths.size() > 0) {
            LOG.info("  actually staging " + inputPaths);
            environment.getGitAddCommand().add(inputPaths, true, true, output.getOutputMode(), progressMonitor);
            scans.notifyItemsChanged(inputPaths, DepthLevel.EMPTY, false);
        }
    }
}
