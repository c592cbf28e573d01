/*
 * Adds a worktree in the background for the branch and directory confirmed in the dialog. It then
 * returns a follow-up step that registers the new directory as a repository and refreshes its
 * refs. The repository is created under the same parent group as the selected repository while the
 * root node's write lock is held.
 */
package norterex;

import java.io.File;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

class WorktreeCreationJob extends SingleRepositoryTask {
    final CreateWorktreeTask task;

    WorktreeCreationJob(CreateWorktreeTask task, RepositoryRoot repository4) {
        super(repository4);
        this.task = task;
    }

    @Override
    protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink sink, @NotNull PathChangeListener listener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) {
        if (changeset == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (environment == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else if (sink == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        } else if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else if (progressMonitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else if (cancelToken == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        } else {
            // The directory is read once and captured, so the follow-up step registers the same
            // path that was passed to add.
            File file1 = task.dialog.getDirectory();
            environment.getGitWorktreeCommand().add(file1, task.dialog.getBranch(), sink.getOutputMode(), progressMonitor);
            Repository entry = task.branch;
            return ignored -> {
                ClientContext clientContext = task.action.repository.getRootNode();
                // The unlock sits in finally, so a failing getOrCreateRepository still releases
                // the lock; the refresh below runs after the lock is released.
                clientContext.writeLock();
                Repository workTreeRootEntry;
                try {
                    workTreeRootEntry = clientContext.getOrCreateRepository(file1, true, clientContext.getParentGroup((RepositoryNode4) entry));
                } finally {
                    clientContext.writeUnlock();
                }
                task.action.repository.refreshRefs(Collections.singleton(workTreeRootEntry), false);
            };
        }
    }
}
