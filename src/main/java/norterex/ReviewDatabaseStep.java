/*
 * Background step that opens a ReviewDatabase over the repository's client environment and
 * disposes it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ReviewDatabaseStep
        extends SingleRepositoryTask {

    final DisposeReviewDatabaseAction action;

    ReviewDatabaseStep(final DisposeReviewDatabaseAction action, final RepositoryRoot environmentSpec) {
        super(environmentSpec);
        this.action = action;
    }

    @Override
    @Nullable
    protected EdtResult executeOn(@NotNull final Changeset commit, @NotNull final ClientEnvironment clientEnvironment,
                                       @NotNull final OutputLineSink outputSink, @NotNull final PathChangeListener changeListener,
                                       @NotNull final ProgressMonitor progressMonitor, @NotNull final CancelToken cancelToken) {
        // Returns null, so unlike CollectUsersStep it hands back no EdtResult to run afterwards.
        new ReviewDatabase(clientEnvironment).dispose();
        return null;
    }
}
