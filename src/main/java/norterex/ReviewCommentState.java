/*
 * Exposes a comment's flags as ResetOptions for ResetExecutor: isSoft follows isIntegrated, isHard
 * follows isApproved, and the other two are always false.
 */
package norterex;

class ReviewCommentState implements ResetOptions {
  private final PullRequestEntry comment;

  public ReviewCommentState(PullRequestEntry comment) {
    this.comment = comment;
  }

  @Override
  public boolean isMerge() {
    return false;
  }

  @Override
  public boolean isKeepIndex() {
    return false;
  }

  @Override
  public boolean isSoft() {
    return comment.isIntegrated();
  }

  @Override
  public boolean isHard() {
    return comment.isApproved();
  }
}
