/*
 * Closes a GitHub pull request, passes its source and target providers to the consumer, deletes
 * the local pull request ref and optionally posts a comment.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Marcs pull request as closed.
 */
class PullRequestRefreshTask extends GitHubAction {
    /**
     * Comment text; null skips posting a comment.
     */
    private final String title;
    private final GitHubPullRequestItem item;

    public PullRequestRefreshTask(@NotNull GitHubPullRequestItem pullRequestItem2, @Nullable String s, @NotNull ServiceContext context) {
        super(context);
        this.title = s;
        this.item = pullRequestItem2;
    }

    @Override
    protected void addComment(@NotNull RepositoryRoot repository4, @NotNull GitHubApi gitHubApi, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener9, @NotNull ObjectConsumer rc, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) {
        GitHubApi gitHubApi2 = gitHubApi;
        // For a non-cached item, the API is first pointed at the pull request's remote provider.
        if (!this.item.isActive()) {
            gitHubApi2 = gitHubApi.forRepo((RepositoryId) this.item.getPullRequest().getRemote().getProvider());
        }
        final CommitInfo3 pullRequest = this.item.getPullRequest();
        final PullRequestBase commitRef = pullRequest.getCommitRef();
        // Closing and commenting go to the repository of the pull request's commit ref.
        final GitHubApi forRepo = gitHubApi2.forRepo((RepositoryId) commitRef.getProvider());
        forRepo.closePullRequest(pullRequest);
        rc.consume(pullRequest.getRemote().getProvider());
        rc.consume(commitRef.getProvider());
        // The local ref is deleted after closing, using the output sink's mode.
        environment.getRefUpdateCommand().delete(PullRequestRef.buildRef(pullRequest), outputSink.getOutputMode());
        if (this.title != null) {
            forRepo.addIssueComment(pullRequest, this.title);
        }
    }
}
