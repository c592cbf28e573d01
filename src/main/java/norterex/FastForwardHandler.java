/*
 * Receives the answer of the fast-forward dialog shown by CheckoutAction.switchToBranch. The
 * primary button means fast-forward-merge and the secondary means just checkout. Both answers
 * store the choice and queue a CheckoutBranchOperation.
 */
package norterex;

final class FastForwardHandler extends TwoOptionHandler {

  final Settings preferences;
  final TaskQueue taskQueue;
  final RepositoryRoot repository;
  final BranchName branch;
  final StashSettingsProvider errorHandler;
  final BranchCallback resultHandler;
  final PostCheckoutHook postCheckoutHook;
  final DialogParent dialogParent;

  FastForwardHandler(Settings preferences, TaskQueue taskQueue, RepositoryRoot repository, BranchName branch, StashSettingsProvider errorHandler, BranchCallback resultHandler, PostCheckoutHook postCheckoutHook, DialogParent monitor) {
    this.preferences = preferences;
    this.taskQueue = taskQueue;
    this.repository = repository;
    this.branch = branch;
    this.errorHandler = errorHandler;
    this.resultHandler = resultHandler;
    this.postCheckoutHook = postCheckoutHook;
    this.dialogParent = monitor;
  }

  @Override
  protected void onPrimary() {
    checkoutWithFastForward(true);
  }

  @Override
  protected void onSecondary() {
    checkoutWithFastForward(false);
  }

  /**
   * Saving under "git.switchBranch.fastForward" makes this answer the dialog's preselection next
   * time; b becomes mergeTrackedBranch, and the output source gets no result handler, unlike
   * CheckoutOperation.createTask.
   */
  private void checkoutWithFastForward(boolean b) {
    preferences.setBoolean("git.switchBranch.fastForward", b);
    taskQueue.execute(new CheckoutBranchOperation(repository, branch, b, errorHandler, resultHandler, postCheckoutHook, dialogParent), new BaseOutputSource("Check Out Branch"));
  }
}
