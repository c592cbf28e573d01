/*
 * Scheduled task that empties the refresh manager's pending map. For each repository in it, the
 * pending paths are removed and submitted through the manager's debounced refresh.
 */
package norterex;

import java.util.ArrayList;
import java.util.Set;

class RefreshDebouncer extends ReschedulableTask {
    final ProjectRefreshManager owner;
    
    RefreshDebouncer(ProjectRefreshManager owner, long scanInterval, boolean daemon) {
        super(scanInterval, daemon);
        this.owner = owner;
    }

    @Override
    protected void runTask() {
        synchronized (owner.pending) {
            // The keys are copied first because removeAll changes the map during the loop. The
            // lock is the one PostponingInProgressHandler takes when adding paths.
            for (final RepoModel repository : new ArrayList<RepoModel>((Set<RepoModel>) owner.pending.keySet())) {
                owner.refresh(repository, owner.pending.removeAll(repository));
            }
        }
    }
}
