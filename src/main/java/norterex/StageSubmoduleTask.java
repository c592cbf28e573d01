/*
 * Unregisters each path of its group through the environment's submodule command, walking the list
 * with a ProgressIterator that is given the progress monitor.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Task to unregister the given submodules.
 */
final class StageSubmoduleTask extends RepositoryGroupedTask {

    public StageSubmoduleTask(Collection keyString) {
        super(keyString);
    }


    @Override
    protected void executeGroup(List list, ClientEnvironment environment, OutputLineSink output, CollectionChangeListener listener, ProgressMonitor progress, CancelToken cancel) {
        SubmoduleCommand command = environment.getGitSubmoduleCommand();
        Iterator iterator = new ProgressIterator(list, progress);

        while (iterator.hasNext()) {
            UnixPath toSubmodule = (UnixPath)iterator.next();

            command.remove(toSubmodule, output.getOutputMode());

            // Both the removed path and the root's immediate children are reported as changed, so
            // the entry and the root listing refresh after each removal.
            listener.notifyItemChanged(toSubmodule, DepthLevel.EMPTY, true);
            listener.notifyItemChanged(UnixPath.ROOT, DepthLevel.IMMEDIATES, true);
        }
    }
}
