/*
 * Background step that writes an edited UserDirectory into the repository's review database. It
 * builds a ReviewDatabase over the client environment and passes it, with the directory and
 * progress monitor, to UserDirectory.syncUsers. ConfigureUsersAction queues it, and it returns no
 * EdtResult.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConfigureUsersStep
        extends SingleRepositoryTask {

    private final UserDirectory directory;

    public ConfigureUsersStep(final UserDirectory directory, final GitRepoSnapshot repository) {
        super(repository);
        this.directory = directory;
    }

    @Override
    @Nullable
    protected EdtResult executeOn(@NotNull final Changeset commit, @NotNull final ClientEnvironment clientEnvironment,
                                       @NotNull final OutputLineSink outputSink, @NotNull final PathChangeListener changeListener,
                                       @NotNull final ProgressMonitor progressMonitor, @NotNull final CancelToken cancelToken)
            throws NorteRexException {
        final ReviewDatabase database = new ReviewDatabase(clientEnvironment);

        // Any NorteRexException from the sync propagates out of executeOn, as its throws clause
        // allows.
        UserDirectory.syncUsers(directory, database, progressMonitor);
        return null;
    }
}
