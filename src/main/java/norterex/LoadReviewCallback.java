/*
 * Queued task that passes the review chosen in its LoadReviewTask to that task's
 * PullRequestService through setUser. It ignores every executeOn argument and returns null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LoadReviewCallback extends SingleRepositoryTask {

    final NamedItem review;
    final LoadReviewTask parent;

    LoadReviewCallback(LoadReviewTask parent, RepositoryRoot repository, NamedItem review) {
        super(repository);

        this.review = review;
        this.parent   = parent;
    }

    @Nullable
    @Override
    protected EdtResult executeOn(@NotNull Changeset changeSet,
                                      @NotNull ClientEnvironment environment,
                                      @NotNull OutputLineSink stream,
                                      @NotNull PathChangeListener listener,
                                      @NotNull ProgressMonitor monitor,
                                      @NotNull CancelToken cancelToken) {

        // target is read through the parent when the task runs; it is a final field, so it is the
        // service given to that LoadReviewTask.
        this.parent.target.setUser(this.review);
        return null;
    }

}
