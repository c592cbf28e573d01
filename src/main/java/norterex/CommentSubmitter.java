/*
 * Posts a comment for one commit through the GitHub API inside a queued merge operation. It scans
 * the pull requests in the local repository's refs for one whose commit id equals the parent
 * action's commit. If one matches, the ref's pull request number is parsed, the pull request is
 * fetched and the comment is added as an issue comment. Otherwise the comment is attached to the
 * commit itself. run only casts the identity to RepositoryId and delegates to postComment.
 */
package norterex;

import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class CommentSubmitter implements MergeRunner2 {
  final String comment;
  final CommentAction2 parent;

  CommentSubmitter(CommentAction2 parent, String comment) {
    this.parent = parent;
    this.comment = comment;
  }

  public void postComment(@NotNull GitRepoSnapshot repository, @NotNull RepositoryId repositoryId, @NotNull ClientEnvironment environment, @NotNull OutputLineSink output, @NotNull PathChangeListener changeListener, @NotNull ObjectConsumer context, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) throws IOException, NorteRexException {
    // createRunner returns a pair, and only its first element, the API client, is used here.
    GitHubApi api = GitHubAction.createRunner(true, this.parent.owner.settings, repository, repositoryId, dialogParent).getFirst();
    RefSource refFilter = RefSource.open(environment.getGitRepo().getRepository(), false);
    BranchName ref = null;
    // The scan stops at the first pull request whose commit id equals the commit, so later matches
    // are ignored.
    Iterator iterator = GitHubPullRequestItem.fetchPullRequests(refFilter).iterator();

    while(iterator.hasNext()) {
      CommitRefProvider provider = (CommitRefProvider)iterator.next();
      TextSource2 commitId = provider.getCommitId();
      if (Objects.equals(this.parent.commit, commitId)) {
        ref = provider.getRef();
        break;
      }
    }

    // A commit that heads a pull request gets the comment on that pull request, any other commit directly.
    if (ref != null) {
      // A ref with no parseable number, or a number with no pull request behind it, aborts with a
      // NorteRexException. Neither case falls back to a commit comment.
      Long pullRequestId = PullRequestRef.parseId(ref);
      if (pullRequestId == null) {
        throw new NorteRexException("Could not parse pull request number from ref '" + ref.getTitle() + "'.");
      }

      CommitInfo3 pullRequest = api.fetchPullRequest(pullRequestId.longValue());
      if (pullRequest == null) {
        throw new NorteRexException("Could not find pull request with ID " + pullRequestId + ".");
      }

      api.addIssueComment(pullRequest, this.comment);
    } else {
      api.addCommitComment(this.parent.commit, null, null, null, this.comment);
    }

  }

  @Override
  public void run(@NotNull GitRepoSnapshot repository, @NotNull RepositoryIdentity repositoryIdentity, @NotNull ClientEnvironment environment, @NotNull OutputLineSink output, @NotNull PathChangeListener changeListener, @NotNull ObjectConsumer context, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) throws IOException, NorteRexException {
    this.postComment(repository, (RepositoryId)repositoryIdentity, environment, output, changeListener, context, progress, cancelToken, dialogParent);
  }
}
