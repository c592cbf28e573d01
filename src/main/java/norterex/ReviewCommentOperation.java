package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes a review comment once credentials are resolved by the base class; the owner field is
 * kept but not read here.
 */
class ReviewCommentOperation extends BitbucketOperation {
    final ReviewComment2 target;
    final BitbucketOperationFactory owner;

    ReviewCommentOperation(BitbucketOperationFactory owner, ServiceContext settings, ReviewComment2 target) {
        super(settings);
        this.owner = owner;
        this.target = target;
    }

    @Override
    protected void execute(@NotNull RepositoryRoot repo, @NotNull BitbucketRepositoryClient api, @NotNull ClientEnvironment env, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener handler, @NotNull ObjectConsumer consumer, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) {
        api.deleteComment(this.target);
    }
}
