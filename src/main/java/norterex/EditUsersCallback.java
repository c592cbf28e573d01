/*
 * Queued task that runs against one repository. It builds a ReviewDatabase on the supplied
 * environment and syncs the stored user directory into it, reporting progress through the given
 * monitor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EditUsersCallback extends SingleRepositoryTask {
    final UserDirectory users;
    final EditUsersAction parent;
    EditUsersCallback(EditUsersAction parent, RepositoryRoot repository, UserDirectory users) {
        super(repository);
        this.users = users;
        this.parent = parent;
    }
    @Nullable
    @Override
    protected EdtResult executeOn(@NotNull Changeset changeSet, @NotNull ClientEnvironment environment, @NotNull OutputLineSink stream, @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException {
        // A new ReviewDatabase is built on each run from the environment the task queue passes in.
        final ReviewDatabase reviewDatabase = new ReviewDatabase(environment);
        UserDirectory.syncUsers(this.users, reviewDatabase, monitor);
        // No EDT result is returned; a NorteRexException from the sync leaves through the throws
        // clause instead.
        return null;
    }
}
