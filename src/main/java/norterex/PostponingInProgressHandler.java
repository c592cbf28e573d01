package norterex;

import java.io.File;
import java.util.Collection;

/** Class that delays a refresh operation if the repository is currently in progress. */
class PostponingInProgressHandler implements RepositoryInProgressHandler {

    final RepoModel repository;
    final Collection paths;
    final ProjectRefreshManager owner;

    PostponingInProgressHandler(ProjectRefreshManager owner2, RepoModel repo,
                                       Collection affectedPaths) {
        owner = owner2;
        repository = repo;
        paths = affectedPaths;
    }

    /**
     * Remembers the affected paths and schedules the debouncer to refresh them later.
     *
     * @param directory file denoting the in-progress repository
     * @return always {@code false}, so the current refresh is aborted
     */
    @Override
    public boolean handleRepositoryInProgress(File directory) {
        ProjectRefreshManager.log.info("Postponing refresh of '" + repository.getRootDir()
                      + "' because repository at '" + directory + "' is currently in progress.");

        synchronized (owner.pending) {
            // Another put for the same repository adds to the pending paths kept for it.
            owner.pending.putAll(repository, paths);
        }
        // Only schedules when idle, so repeated postponements do not keep pushing the retry back.
        if (!owner.debouncer.isScheduled()) {
            owner.debouncer.reschedule();
        }
        // Always false, so the running refresh stops and is retried later.
        return false;
    }

}
