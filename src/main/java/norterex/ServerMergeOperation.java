/*
 * Merges a pull request on the Bitbucket server. The base operation calls runOperation, which
 * casts the item and delegates to mergeOnServer. The constructor's third argument, which
 * MergeDispatchCallback fills with the dialog's commit message, is stored as pullRequestId and
 * sent with the merge request.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ServerMergeOperation extends PullRequestOperation {
	private final String pullRequestId;

	public ServerMergeOperation( @NotNull PullRequestItem pullRequest, @NotNull GitRepoSnapshot repo, @NotNull String pullRequestId,
		@NotNull ChangeListener8 changeListener, @NotNull ServiceContext context, @NotNull BranchCallback callback, @NotNull DialogParent parent) {
		super(pullRequest, repo, changeListener, context, callback, BitbucketTerms.pullRequestNames, parent);
		this.pullRequestId = pullRequestId;
	}

	protected void mergeOnServer(@NotNull PullRequestItem item, @NotNull ServiceContext repoContext,
		@NotNull GitRepoSnapshot repository, ClientEnvironment env, CancelToken cancellation, @NotNull DialogParent parent) throws NorteRexException {
		BitbucketActivityInfo target = item.getPullRequest();
		// Credentials are taken for the repository that provides the pull request's commit ref,
		// not for the local repository snapshot.
		BitbucketRepositoryId repositoryId = (BitbucketRepositoryId) target.getCommitRef().getProvider();
		BitbucketOperation.createCredentialSession(true, repoContext, repository, repositoryId, parent)
			.getFirst()
			.mergePullRequest(target, this.pullRequestId);
	}

	@Override
	protected void runOperation(@NotNull PrItem item, @NotNull ServiceContext repoContext,
		@NotNull GitRepoSnapshot repository, ClientEnvironment env, CancelToken cancellation, @NotNull DialogParent parent) throws NorteRexException {
		mergeOnServer((PullRequestItem) item, repoContext, repository, env, cancellation, parent);
	}
}
