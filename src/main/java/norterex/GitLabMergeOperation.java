/*
 * Merges a GitLab merge request on the server. The constructor checks its arguments and passes
 * most of them to the base operation with GitLab terms. It keeps the source commit and the
 * optional commit message. When the base class runs the operation, runOperation narrows the entry
 * to a MergeRequestEntry and hands it to performMerge. performMerge builds a GitLab API client for
 * the request's repository and asks the server to accept the merge, sending commits derived from
 * the stored source commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitLabMergeOperation extends PullRequestOperation {

    /**
     * Commit the merge is computed from; it is turned into the commit list sent with the accept
     * call.
     */
    private final TextSource2 sourceCommit;
    /**
     * Optional merge commit message; null is passed through to the accept call unchanged.
     */
    private final String message;

    public GitLabMergeOperation(@NotNull MergeRequestEntry changeRequest, @NotNull TextSource2 sourceCommit, @NotNull GitRepoSnapshot repository, @Nullable String message, @NotNull ChangeListener8 store, @NotNull ServiceContext serverConfig, @NotNull BranchCallback listener, @NotNull DialogParent context) {
        // Java requires the base constructor to run before these checks, so it receives the
        // arguments unchecked.
        super(changeRequest, repository, store, serverConfig, listener, MergeRequestTerms.GITLAB, context);

        // Each index is the zero-based position of the parameter; 3 is skipped because message may
        // be null.
        if (changeRequest == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (sourceCommit == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        } else if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        } else if (store == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
        } else if (serverConfig == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 5));
        } else if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 6));
        } else if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 7));
        } else {
            this.sourceCommit = sourceCommit;
            this.message = message;
        }
    }

    protected void performMerge(@NotNull MergeRequestEntry changeRequest, @NotNull ServiceContext serverConfig, @NotNull GitRepoSnapshot repository, ClientEnvironment environment, CancelToken token, @NotNull DialogParent context) throws NorteRexException {
        // Only parameters 0, 1, 2 and 5 are checked here; environment and token are not.
        if (changeRequest == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (serverConfig == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        } else if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        } else if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 5));
        } else {
            GitCommit mergeRequest = changeRequest.getMergeRequest();
            // The provider of the request's commit ref must be a GitLabRepositoryId or the cast
            // throws; the first element of the returned pair is the API client.
            GitLabMergeRequestApi api = (GitLabMergeRequestApi) AbstractGitLabCommand.createExecutor(true, serverConfig, repository, (GitLabRepositoryId) changeRequest.getMergeRequest().getCommitRef().getProvider(), context).getFirst();
            // The commit list is built from the stored source commit, the environment's git
            // repository and the token.
            api.acceptMergeRequest(mergeRequest, MergeRequestCommits.fromMergeRequest(this.sourceCommit, environment.getGitRepo(), token), this.message);
        }
    }

    @Override
    protected void runOperation(@NotNull PrItem entry, @NotNull ServiceContext serverConfig, @NotNull GitRepoSnapshot repository, ClientEnvironment environment, CancelToken token, @NotNull DialogParent context) throws NorteRexException {
        if (entry == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (serverConfig == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        } else if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        } else if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 5));
        } else {
            // Any PrItem that is not a MergeRequestEntry causes a ClassCastException here.
            this.performMerge((MergeRequestEntry) entry, serverConfig, repository, environment, token, context);
        }
    }

}
