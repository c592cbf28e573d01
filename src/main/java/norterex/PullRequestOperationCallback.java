/*
 * Holds the user's choices from the create panel and creates the pull request when the runner
 * calls run. run casts the identity and delegates to submitPullRequest, which opens a credential
 * session and sends the request. The session goes through the create operation's stored context.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class PullRequestOperationCallback implements MergeRunner2 {        
  /**
   * repository is the target repository chosen in the panel. It can differ from the repositoryId
   * that the runner passes to run, which is used only to open the session.
   */
  final BitbucketRepositoryId repository; final RepoRevisionKey target; final BlockSplit titles; final List reviewers;
  final CreatePullRequestCallback owner;  

  PullRequestOperationCallback(CreatePullRequestCallback owner, BitbucketRepositoryId targetRepositoryId, RepoRevisionKey target, BlockSplit titles, List reviewers) {
    this.owner = owner;
    this.repository = targetRepositoryId; this.target = target; this.titles = titles; this.reviewers = reviewers;
  }

  /**
   * The new pull request goes from owner.branch into the target's revision. The first part of
   * titles is the title and the second is the description.
   */
  public void submitPullRequest(@NotNull GitRepoSnapshot repo, @NotNull BitbucketRepositoryId repositoryId,
    @NotNull ClientEnvironment env, @NotNull OutputLineSink executionContext, @NotNull PathChangeListener changeListener, @NotNull ObjectConsumer repositories,
    @NotNull ProgressMonitor monitor, @NotNull CancelToken cancellation, @NotNull DialogParent parent) throws NorteRexException {

    BitbucketOperation.createCredentialSession(true, owner.operation.repoContext, repo, repositoryId, parent)
      .getFirst()
      .createPullRequest(repository, target.getRevision(), owner.branch, (String) titles.getFirst(), (String) titles.getSecond(), reviewers);
  }

  @Override
  public void run(@NotNull GitRepoSnapshot repo, @NotNull RepositoryIdentity repositoryId,
    @NotNull ClientEnvironment env, @NotNull OutputLineSink executionContext, @NotNull PathChangeListener changeListener, @NotNull ObjectConsumer repositories,
    @NotNull ProgressMonitor monitor, @NotNull CancelToken cancellation, @NotNull DialogParent parent) throws NorteRexException {
    // The runner must pass a Bitbucket identity; any other type fails the cast.
    submitPullRequest(repo, (BitbucketRepositoryId) repositoryId, env, executionContext, changeListener, repositories, monitor, cancellation, parent);
  }
}
