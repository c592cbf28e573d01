package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Posts a comment on a file line, as a pull request review comment when a matching pull request is
 * found, otherwise as a commit comment.
 */
class PullRequestCommentAction2
extends GitHubAction
{
  final TextSource2           commit;

  final int                  lineNumber;

  final UnixPath                path;

  final String                commentText;

  private final GithubRepositoryHost                 cache;


  public PullRequestCommentAction2(
      GithubRepositoryHost cache, ServiceContext context, TextSource2 path, int lineNumber, UnixPath revision, String commentText) {

    super(context);

    this.cache = cache;

    this.commit = path;
    this.lineNumber = lineNumber;
    this.path = revision;
    this.commentText = commentText;
  }



  @Override
  protected void addComment(
      @NotNull RepositoryRoot repository, @NotNull GitHubApi service, @NotNull ClientEnvironment env, @NotNull OutputLineSink out, @NotNull
  PathChangeListener changeListener, @NotNull ObjectConsumer parentConsumer, @NotNull
  ProgressMonitor parentMonitor, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogParent) throws IOException,
          NorteRexException {

    GitRepositoryHandle repo = env.getGitRepo();
    GitStatusCommand gitStat = env.getGitStatusCommand();
    List commitId = repo.getCommitInfo(commit).getParents();
    // A root commit has no parents, so the diff is then taken against null.
    TextSource2 parent = commitId.size() > 0 ? (TextSource2) commitId.get(0) : null;
    byte[] patchData = gitStat.getDiff(commit, parent);

    // One-element array so the listener can report back that it already posted the comment.
    final boolean[] done = {false};

    // Pull request comments can only be added to lines changed in the pull request.
    // Without a pull request, a plain commit comment is added instead, at the patch position
    // if one is found, otherwise at the line number.

    CommitInfo3 pullRequest = findPullRequest(commit, service, env);

    new PatchParser2(new PatchLineCommentListener(this, done, pullRequest, service)).parse(new ByteArrayInputStream(patchData));

    // The listener posted the comment at a patch position, so nothing more to do.
    if (done[0]) return;

    // With a pull request there is no fallback: only lines inside the patch can take a review
    // comment.
    if (pullRequest != null) {

      throw new NorteRexException(
          "Can't add pull request comment at selected location.",
          "Pull request comments can only be added for modified lines.");
    }

    LOG.debug("No patch position found for " + lineNumber + ", adding at the line number instead.");

    // Fallback posts with no patch position and a one-based line, so lineNumber 9 becomes line 10.
    service.addCommitComment(commit, path, null, lineNumber + 1, commentText);
  }


  /**
   * Returns null when there is no pull request ref or no comment collector; throws when one exists
   * but cannot be used.
   */
  @Nullable private CommitInfo3 findPullRequest(
      TextSource2 file, GitHubApi service, ClientEnvironment env)
          throws IOException, NorteRexException {

    GitRepositoryHandle repo = env.getGitRepo();

    PullRequestRef ref = (PullRequestRef) HostingManager.buildCommitMap(RefSource.open(repo.getRepository(), false), env).get(file);

    if (ref == null) {

      // No open pull request for this working copy...
      return null;
    }

    GithubCommentCollector commentCache = (GithubCommentCollector) this.cache.getEntry(env.getRepository());

    if (commentCache == null) {

      // No comment collector for this repository.
      return null;
    }

    GitHubPullRequestItem pullRequestItem = (GitHubPullRequestItem) GithubRepositoryHost.findEntry(commentCache, ref.getKey());

    if (pullRequestItem == null) {

      throw new NorteRexException(
          "Pull request not (yet) fetched from repository.",
          "Try to refresh the GitHub data.");
    }

    // Verify that the local pull request commit is still in sync with the remote.
    // If the local commit is same as remote, just add comment
    // Otherwise, abort and tell user he has to refresh the pull requests.

    GitRepositoryHandle gitRepo = env.getGitRepo();
    List parents = gitRepo.getCommitInfo(file).getParents();

    // The local pull request commit must be a merge with exactly two parents, since the second
    // parent is compared below.
    if (parents.size() != 2) {

      throw new NorteRexException(
          "Local pull request commit is invalid.", "The local commit is no merge commit. Re-fetch the pull request and try again.");
    }

    long pullRequestId = ref.getId();
    CommitInfo3 pullRequest = service.fetchPullRequest(pullRequestId);

    if (pullRequest == null) {

      throw new NorteRexException("Pull request #" + pullRequestId + " could not be read.");
    }

    // The second parent must match the commit the remote pull request reports, otherwise comments
    // could land on outdated lines.
    if (!Objects.equals(parents.get(1), ((CommitRef) pullRequest.getRemote().getMatcher()).getClient())) {

      throw new NorteRexException(
          "Pull request refers to a different commit.",
          "This might mean that the pull request has been updated in the meanwhile. Re-fetch it and try again.");
    }

    return pullRequest;
  }
}
