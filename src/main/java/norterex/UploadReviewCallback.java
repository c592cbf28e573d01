/*
 * Queued task that passes the review held by its UploadReviewTask to that task's
 * PullRequestService through setUser. Every executeOn argument is ignored and null is returned.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class UploadReviewCallback extends SingleRepositoryTask {

    final UploadReviewTask parent;

    UploadReviewCallback(UploadReviewTask parent, RepositoryRoot repository) {
        super(repository);
        this.parent = parent;
    }

    @Nullable
    @Override
    protected EdtResult executeOn(@NotNull Changeset changeSet, @NotNull ClientEnvironment environment,
                                      @NotNull OutputLineSink stream, @NotNull PathChangeListener listener,
                                      @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) {
        // Both values are final fields of the parent, fixed when the UploadReviewTask was built.
        this.parent.reviewStore.setUser(this.parent.review);
        return null;
    }

}
