/*
 * Runs when the create panel is confirmed: it reads the chosen target, the title and description
 * and the reviewers, then passes them to the TargetCallback wrapped in a
 * PullRequestOperationCallback for the target repository.
 */
package norterex;

import java.util.List;

class CreatePullRequestCallback extends ConfirmOrDeclineAction {
  final BitbucketCreateOperation operation;
  final CreatePullRequestPanel panel; final TargetCallback t; final BranchName branch;
  CreatePullRequestCallback(BitbucketCreateOperation operation, CreatePullRequestPanel panel, TargetCallback t, BranchName branch) {
    this.operation = operation;
    this.panel = panel;
    this.t = t;
    this.branch = branch;
  }

  /**
   * This reads values the panel stores in its onAffirmation; before that step the content text is
   * null and getTitleAndDescription would fail.
   */
  @Override protected void onConfirmed() {
    RepoRevisionKey target = panel.getTarget();
    BitbucketRepositoryId targetRepositoryId = (BitbucketRepositoryId)target.getRepo();
    BlockSplit titleAndDescription = panel.getTitleAndDescription();
    List reviewers = panel.getReviewers();

    t.apply(targetRepositoryId, new PullRequestOperationCallback(this, targetRepositoryId, target, titleAndDescription, reviewers));
  }
}
