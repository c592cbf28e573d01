/*
 * Passes one review comment and a string to the Bitbucket client's replyToComment call. The
 * factory builds this task for replies, and the inherited run opens an authenticated client before
 * the execute override runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BitbucketRemoveOperation extends BitbucketOperation {
    final ReviewComment2 target;
    /**
     * Passed unchanged as the second argument of replyToComment.
     */
    final String path;
    final BitbucketOperationFactory owner;

    BitbucketRemoveOperation(BitbucketOperationFactory owner, ServiceContext settings, ReviewComment2 target, String path) {
        super(settings);
        this.owner = owner;
        this.target = target;
        this.path = path;
    }

    @Override
    protected void execute(@NotNull RepositoryRoot repo, @NotNull BitbucketRepositoryClient api, @NotNull ClientEnvironment env, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener handler, @NotNull ObjectConsumer consumer, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) {
        api.replyToComment(this.target, this.path);
    }
}
