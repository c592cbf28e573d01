/*
 * Receives parsed patch lines and posts one comment at the patch position of the action's selected
 * line and path. The shared done array is set after the first successful post, so later callbacks
 * do nothing, and the caller reads it to learn whether a position was found.
 */
package norterex;

import java.io.IOException;
import java.util.Objects;

class PatchLineCommentListener
implements PatchListener
{
  final boolean[]          done;

  final CommitInfo3        pullRequest;

  final GitHubApi              apiClient;

  final PullRequestCommentAction2 outer;


  PatchLineCommentListener(PullRequestCommentAction2 action, boolean[] done, CommitInfo3 pullRequest, GitHubApi service) {

    this.outer = action;
    this.done = done;
    this.pullRequest = pullRequest;
    this.apiClient = service;
  }


  @Override
  public void onLineCounts(
      UnixPath fileName, int numLinesA, int numLinesB, int numSegmentsA, int numSegmentsB) {}

  @Override
  public void onLineText(
      UnixPath filePath, int numLinesA, int numLinesB, int numLinesContext, String patch)
          throws IOException {

    if (done[0]) return;

    // Matches only when numLinesContext is one more than the stored lineNumber; for example,
    // lineNumber 9 fires only on 10.
    if (numLinesContext != outer.lineNumber + 1) return;

    if (!Objects.equals(outer.path, filePath)) return;

    try {
      if (false) throw (JsonCancelledException) null;

      // With a pull request, a review comment is posted. Otherwise a commit comment is posted
      // using numLinesA as the position and a null line.
      if (pullRequest != null) {

        apiClient.addReviewComment(pullRequest, outer.path, numLinesA, outer.commentText);
      }
      else {

        apiClient.addCommitComment(outer.commit, outer.path, numLinesA, null, outer.commentText);
      }
    }
    catch (JsonCancelledException h) {

      // Cancellation is wrapped as IOException because the callback declares only that exception.
      throw new IOException("Operation cancelled", h);
    }

    MergeRunner2.LOG.info("Comment added at patch position " + numLinesA);

    // Set only after the post succeeds, so a failing call leaves it false.
    done[0] = true;
  }
}
