/*
 * Queued task that builds a ReviewDatabase on the supplied environment and pushes the remote
 * selected in the parent's dialog. It passes true, null and the output stream's mode, returns no
 * result, and lets a NorteRexException propagate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ReviewRefreshCallback extends SingleRepositoryTask {
    final ReviewRefreshTask parent;
    ReviewRefreshCallback(ReviewRefreshTask parent, RepositoryRoot repository) {
        super(repository);
        this.parent = parent;
    }

    @Nullable
    @Override
    protected EdtResult executeOn(@NotNull Changeset changeSet, @NotNull ClientEnvironment environment,
                                      @NotNull OutputLineSink stream, @NotNull PathChangeListener listener,
                                      @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken)
            throws NorteRexException
    {
        final ReviewDatabase reviewDatabase = new ReviewDatabase(environment);
        // The selection is read when the task runs, not when it was queued, so a selection changed
        // in between is the one pushed.
        reviewDatabase.pushReviews(this.parent.source.getSelectedRemote(), true, null, stream.getOutputMode());
        return null;
    }
}
