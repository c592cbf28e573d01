/*
 * Table action that creates a pull request from the current selection. isApplicableTo requires
 * isRebaseAllowed, a single selected repository and a first selected branch. performOn resolves
 * that branch's upstream against the repository and hands both to CreatePullRequestAction. The
 * Object-typed hooks cast their argument and forward to these typed methods.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PullRequestTableSelector extends AbstractRepoTask {
  private final ReviewDataProvider dataProvider;
  private final ReviewContext reviewContext;

  public PullRequestTableSelector(@NotNull ReviewDataProvider dataProvider, @NotNull StashViewModel request, @NotNull ViewActionContext context, @NotNull ReviewContext reviewContext) {
    super(request, context);
    this.dataProvider = dataProvider;
    this.reviewContext = reviewContext;
    this.refreshEnabled();
  }

  @Override
  protected boolean isApplicableTo(@NotNull StashViewModel request) {
    // The checks run in order and stop at the first false, so the branch selection is read only
    // when exactly one repository is selected.
    if (!this.dataProvider.isRebaseAllowed()) {
      return false;
    } else if (request.getSingleSelection() == null) {
      return false;
    } else {
      return request.getBranchSelection().firstBranch() != null;
    }
  }

  @Override
  protected boolean computeApplicable(@NotNull StashViewModel request) {
    if (!this.dataProvider.isRebaseAllowed()) {
      return false;
    } else {
      return request.getBranchSelection().hasMixedBranches();
    }
  }

  @Override
  protected void performOn(@NotNull StashViewModel request) {
    // Assumes the conditions isApplicableTo checks: a non-null single selection and a first
    // branch, which requireFirstBranch needs.
    RepoScanner2 scanner = request.getSingleSelection();
    BranchName ref = RefItem.resolveUpstream(request.getBranchSelection().requireFirstBranch(), scanner);
    CreatePullRequestAction.createPullRequest(scanner, ref, this.context, this.reviewContext);
  }

  /**
   * These cast blindly to StashViewModel, so any other argument type throws
   * ClassCastException.
   */
  protected boolean isSelectable(@NotNull Object selection) {
    return this.isApplicableTo((StashViewModel)selection);
  }

  protected boolean isAvailable(@NotNull Object target) {
    return this.computeApplicable((StashViewModel)target);
  }

  protected void handleSelection(@NotNull Object target) {
    this.performOn((StashViewModel)target);
  }
}
