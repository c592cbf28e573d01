/*
 * Checks out whatever is selected in the branch view. With no branch selected, checkout takes the
 * first tag's branch and queues a CheckoutOperation. Otherwise switchToBranch picks one of three
 * paths: remote-tracking refs go to CheckoutSelection.checkoutBranch, tracking branches that can
 * fast-forward get a two-button dialog whose answer FastForwardHandler turns into a
 * CheckoutBranchOperation, and all other branches get a suppressible confirmation followed by a
 * CheckoutOperation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CheckoutAction extends AbstractRepoTask {
  private final SuppressionStore shell;
  private final StashSettingsProvider errorHandler;
  private final BranchCallback resultHandler;

  /**
   * Performs the checkout for a given selection.
   */
  public static void checkout(BranchSelectionState selection, ViewActionContext context, @NotNull StashSettingsProvider errorHandler, @NotNull BranchCallback resultHandler, SuppressionStore shell, @Nullable PostCheckoutHook postCheckoutHook) {
    // The selection must have a repository, which the assertion enforces.
    RepositoryRoot repository = Assertions.checkNotNull(selection.getRepo());
    DialogParent monitor = context.getDialogParent();
    TaskQueue taskQueue = context.getTaskQueue();
    RefItem node = selection.firstBranch();
    // No branch is selected, so a tag is required; the consumer receives the resolved
    // CheckoutSelection and queues it as a tag checkout.
    if (node == null) {
      CheckoutSelection.checkoutBranch(selection.requireFirstTag().getBranch(), repository, taskQueue, new ObjectConsumer() {
        @Override
        public void consume(@NotNull Object o) {
          CheckoutSelection checkoutSelection = (CheckoutSelection)o;
          taskQueue.execute(new CheckoutOperation(repository, checkoutSelection, errorHandler, resultHandler, monitor, postCheckoutHook), CheckoutOperation.createTask("Checkout Tag", context.getSuppressionStore()));
        }
      });
    }
    else {
      switchToBranch(node, repository, errorHandler, resultHandler, context.getSettings(), shell, postCheckoutHook, taskQueue, monitor);
    }
  }

  public CheckoutAction(StashViewModel request, SuppressionStore shell, ViewActionContext context, @NotNull StashSettingsProvider errorHandler, @NotNull BranchCallback resultHandler) {
    super(request, context);
    this.shell = shell;
    this.errorHandler = errorHandler;
    this.resultHandler = resultHandler;

    // Registration comes after all fields are assigned, so anything register triggers sees them
    // set.
    register();
  }

  @Override
  protected boolean isApplicableTo(@NotNull StashViewModel request) {
    BranchSelectionState selection = request.getBranchSelection();
    TreeItem2 item = selection.firstEntry();

    RefItem node = selection.firstBranch();
    // If an entry is selected, it applies only without a branch and only for a non-merge entry;
    // with no entry, it applies only when a branch is selected.
    if (item != null) {
      return node == null && !item.isMerge();
    }

    return (node != null);
  }

  @Override
  protected boolean computeApplicable(@NotNull StashViewModel request) {
    BranchSelectionState selection = request.getBranchSelection();
    // Enabled only for a compact selection or for one with remotes.
    return (selection.isCompact() || selection.hasRemotes());
  }

  @Override
  protected void performOn(@NotNull StashViewModel request) {
    // The view action passes no post-checkout hook.
    checkout(request.getBranchSelection(), context, errorHandler, resultHandler, shell, null);
  }

  private static void switchToBranch(RefItem node, RepositoryRoot repository, @NotNull StashSettingsProvider errorHandler, @NotNull BranchCallback resultHandler, Settings settings, SuppressionStore shell, @Nullable PostCheckoutHook postCheckoutHook, TaskQueue taskQueue, DialogParent monitor) {
    BranchName branch = node.getRefPointer().getRef();
    // Remote-tracking refs go through CheckoutSelection.checkoutBranch with a consumer built by
    // checkoutAction; postCheckoutHook is not passed on this path.
    if (branch.isRemoteTracking(true)) {
      CheckoutSelection.checkoutBranch(branch, repository, taskQueue, CheckoutSelection.checkoutAction(repository, taskQueue, errorHandler, resultHandler, shell, monitor));
    }
    else if (node.isTracking() && canFastForward(node)) {
      String s = "git.switchBranch.fastForward";
      // The dialog's preselected answer comes from the stored setting, false when unset;
      // FastForwardHandler writes the user's choice back under the same key.
      boolean fastForwardMerge = settings.getBoolean(s, false);
      new TwoButtonDialog(BranchStrings.getCheckOutText(), "Do you want to fast-forward-merge remote changes after checking out '" + branch.getTitle() + "'?",
                          "Fast-forward-merging automatically moves the branch forward to the tracked remote branch.",
                          "Fast-Forward-Merge", "Just Checkout", fastForwardMerge, false, monitor).show(new FastForwardHandler(settings, taskQueue, repository, branch, errorHandler, resultHandler, postCheckoutHook, monitor));
    }
    else {
      // The confirmation can be skipped when it is suppressed under
      // "git.switchBranch.confirmation" in shell; the runnable then checks out the branch through
      // a selection built with null and two false flags.
      CheckboxDialog.showIfNotSuppressed(BranchStrings.getCheckOutText(), "Do you want to checkout the branch '" + branch.getTitle() + "'?", "This will make '" + branch.getTitle() + "' your current branch.", "Checkout", shell, "git.switchBranch.confirmation", monitor, new Runnable() {
        public void run() {
          CheckoutSelection nc = CheckoutSelection.of(branch, null, false, false);
          taskQueue.execute(new CheckoutOperation(repository, nc, errorHandler, resultHandler, monitor, postCheckoutHook), CheckoutOperation.createTask("Check Out Branch", shell));
        }
      });
    }
  }

  /**
   * True only with a tracked branch, a known ahead count of zero and a behind count above zero.
   * For example, ahead 0 and behind 3 gives true, ahead 1 and behind 3 gives false, and an unknown
   * ahead count gives false.
   */
  public static boolean canFastForward(RefItem node) {
    if (node.getTrackedBranch() == null) {
      return false;
    }

    Integer integer = node.getAheadCount();
    if (integer == null) {
      return false;
    }

    // Only possible when nothing is ahead and something is behind.
    int ahead = integer;
    // Once the ahead count is known, the behind count is asserted to be non-null.
    int behind = Assertions.checkNotNull(node.getBehindCount());
    return ahead == 0 && behind > 0;
  }
}
