package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declines a pull request, with the message if one is given, once credentials are resolved by the
 * base class.
 */
class PullRequestItemOperation extends BitbucketOperation {
    private final PullRequestItem item;
    @Nullable
    private final String message;

    PullRequestItemOperation(@NotNull PullRequestItem item, @Nullable String message, @NotNull ServiceContext settings) {
        super(settings);
        this.item = item;
        this.message = message;
    }

    @Override
    protected void execute(@NotNull RepositoryRoot repo, @NotNull BitbucketRepositoryClient api, @NotNull ClientEnvironment env, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener handler, @NotNull ObjectConsumer consumer, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken, @NotNull DialogParent parent) {
        api.declinePullRequest(this.item.getPullRequest(), this.message);
    }
}
