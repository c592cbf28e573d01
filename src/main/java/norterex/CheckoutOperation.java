/*
 * Queued checkout of a CheckoutSelection. The constructor copies the target, branch, create and
 * track flags from the selection; executeOn logs them, calls the static checkout and then gives
 * the post-checkout hook the target. checkout optionally creates a branch at the target and sets
 * its upstream. It then runs a CheckoutCallback, through SubmoduleUpdater when a result handler
 * exists and directly otherwise. Finally it clears pending message and cherry-pick state and
 * notifies listeners for the whole changeset.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Performs check-out of an item.
 */
public final class CheckoutOperation extends SingleRepositoryTask {
  private final StashSettingsProvider errorHandler;
  private final Pathed target;
  private final BranchName branch;
  private final boolean overwriteLocalBranch;
  private final boolean mergeTrackedBranch;
  private final DialogParent dialogParent;
  private final BranchCallback resultHandler;
  private final PostCheckoutHook postCheckoutHook;

  /**
   * Builds a labelled output source whose result handler comes from OutputPatterns.forFetch with
   * the "checkout" key and the suppression store.
   */
  public static BaseOutputSource createTask(@NotNull String label, @NotNull SuppressionStore shell) {
    BaseOutputSource source = new BaseOutputSource(label);
    source.setResultHandler(OutputPatterns.forFetch("checkout", shell));
    return source;
  }

  public static void checkout(@NotNull Pathed target, boolean overwriteLocalBranch, @Nullable BranchName branch,
                              boolean mergeTrackedBranch, Changeset changeset, @NotNull ClientEnvironment environment,
                              OutputLineSink outputSink, PathChangeListener changeListener, String label,
                              @NotNull StashSettingsProvider errorHandler, @Nullable BranchCallback resultHandler,
                              ProgressMonitor progressMonitor, CancelToken cancelToken, @NotNull DialogParent monitor)
    throws NorteRexException {
    CommandListener commandListener = outputSink.getOutputMode();
    Pathed resolvedTarget;
    // With a branch, that branch is created at target (overwriteLocalBranch is forwarded) and is
    // what gets checked out; the branch must be a real branch ref.
    if (branch != null) {
      Assertions.check(branch.isBranch());
      environment.getCreateBranchCommand().createBranch(branch, target, overwriteLocalBranch, commandListener);
      // Set upstream if needed.
      if (target instanceof BranchName) {
        // Upstream is touched only when target is itself a BranchName: with mergeTrackedBranch it
        // becomes target, otherwise null is passed.
        RemoteInfo.setUpstream(branch, mergeTrackedBranch ? (BranchName)target : null, commandListener, environment);
      }
      resolvedTarget = branch;
    }
    else {
      resolvedTarget = target;
    }
    CancellableStep action = new CheckoutCallback(label, commandListener, errorHandler, monitor, resolvedTarget);
    // Without a result handler, submodules are not updated and the step's process runs directly.
    if (resultHandler != null) {
      SubmoduleUpdater.updateWithHook(action, SubmoduleRecursionMode.on, environment, resultHandler, outputSink, changeListener, progressMonitor, cancelToken);
    }
    else {
      action.process(environment, outputSink, changeListener, progressMonitor, cancelToken);
    }
    // These clears and the change notification run only after the step returns; an exception from
    // the checkout skips them.
    PendingMessage.load(environment.getRepository()).clear();
    PendingCherryPickState.forRepository(environment.getRepository()).clear();
    changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);
  }

  public CheckoutOperation(@NotNull RepositoryRoot repository, @NotNull CheckoutSelection selection, @NotNull StashSettingsProvider errorHandler, @NotNull BranchCallback resultHandler, @NotNull DialogParent monitor) {
    // Overload without a post-checkout hook.
    this(repository, selection, errorHandler, resultHandler, monitor, null);
  }

  public CheckoutOperation(@NotNull RepositoryRoot repository, @NotNull CheckoutSelection selection, @NotNull StashSettingsProvider errorHandler, @NotNull BranchCallback resultHandler, @NotNull DialogParent monitor, @Nullable PostCheckoutHook postCheckoutHook) {
    super(repository);

    this.resultHandler = resultHandler;
    this.target = selection.getTarget();
    this.branch = selection.getBranch();
    this.overwriteLocalBranch = selection.isCreateLocal();
    this.mergeTrackedBranch = selection.isTrackRemote();
    this.errorHandler = errorHandler;
    this.dialogParent = monitor;
    this.postCheckoutHook = postCheckoutHook;
  }

  @Override
  @Nullable
  protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) throws NorteRexException {
    Log.info("Checkout " + changeset + " (commitId=" + target + ";overwriteLocalBranch=" + overwriteLocalBranch + ")");

    checkout(target, overwriteLocalBranch, branch, mergeTrackedBranch, changeset, environment, outputSink, changeListener, "Check Out", errorHandler, resultHandler, progressMonitor, cancelToken, dialogParent);

    // The hook receives target, not the created branch, unlike CheckoutBranchOperation, which
    // passes the branch.
    return (postCheckoutHook != null ? postCheckoutHook.postCheckout(target, environment) : null);
  }
}
