/*
 * Queued task that checks out an existing branch. executeOn logs the request and wraps this
 * operation, the environment, the sink and the changeset in a CheckoutStep. It runs that step
 * through SubmoduleUpdater with submodule recursion on and with resultHandler. It then returns the
 * post-checkout hook's result, or null. branch, mergeTrackedBranch, errorHandler and dialogParent
 * are package-visible, and the step receives this operation itself.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks out a branch.
 */
public final class CheckoutBranchOperation extends SingleRepositoryTask {
  final BranchName branch;
  final boolean mergeTrackedBranch;
  final StashSettingsProvider errorHandler;
  private final BranchCallback resultHandler;
  private final PostCheckoutHook postCheckoutHook;
  final DialogParent dialogParent;

  public CheckoutBranchOperation(RepositoryRoot repository, BranchName branch, boolean mergeTrackedBranch, @NotNull StashSettingsProvider errorHandler, @NotNull BranchCallback resultHandler, @Nullable PostCheckoutHook postCheckoutHook, @NotNull DialogParent monitor) {
    super(repository);

    this.branch = branch;
    this.mergeTrackedBranch = mergeTrackedBranch;
    this.errorHandler = errorHandler;
    this.resultHandler = resultHandler;
    this.postCheckoutHook = postCheckoutHook;
    this.dialogParent = monitor;
  }

  @Override
  @Nullable
  protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment environment, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) throws NorteRexException {
    Log.info("Check out branch " + changeset + " (branch=" + branch + ";localBranchToCreate=" + null + ";mergeTrackedBranch" + mergeTrackedBranch + ";remoteToFetch=" + null + ")");

    CheckoutStep action = new CheckoutStep(this, environment, outputSink, changeset);

    SubmoduleUpdater.updateWithHook(action, SubmoduleRecursionMode.on, environment, resultHandler, outputSink, changeListener, progressMonitor, cancelToken);

    // The hook receives the branch name as its checkout target; without a hook the task result is
    // null.
    return (postCheckoutHook != null ? postCheckoutHook.postCheckout(branch, environment) : null);
  }
}
