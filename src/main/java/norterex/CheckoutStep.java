/*
 * Step that checks out the branch of its owning CheckoutBranchOperation. When the owner asks to
 * merge the tracked branch, it first runs an auto-stash checkout, looks up the branch's tracking
 * target and fast-forwards onto it. After that it calls CheckoutOperation.checkout with the
 * captured environment, sink and commit node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CheckoutStep extends CancellableStep {
   final ClientEnvironment repository;
   /**
    * Used only for its output mode.
    */
   final OutputLineSink outputSink;
   final Changeset commitNode;
   final CheckoutBranchOperation owner;

   /**
    * The third argument, named revision, is stored as the output sink.
    */
   CheckoutStep(CheckoutBranchOperation owner, ClientEnvironment repository, OutputLineSink revision, Changeset commitNode) {
      this.owner = owner;
      this.repository = repository;
      this.outputSink = revision;
      this.commitNode = commitNode;
   }

   @Override
   public boolean process(@NotNull ClientEnvironment env, @NotNull OutputLineSink output, @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancel) throws NorteRexException {
      if (env == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
      } else if (output == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{1}));
      } else if (listener == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{2}));
      } else if (monitor == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{3}));
      } else if (cancel == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{4}));
      } else {
         // On this path the checkout runs before the tracking lookup and merge, so the
         // fast-forward runs with the branch already checked out.
         if (this.owner.mergeTrackedBranch) {
            (new AutoStashCheckoutOperation(this, "Checkout", this.repository, this.outputSink.getOutputMode(), true, true, monitor, this.owner.errorHandler, this.owner.dialogParent)).execute();
            TrackingConfig tracking = RemoteInfo.fromHandle(this.repository.getGitRepo(), this.repository.getCredentialsProvider()).findTrackingTarget(this.owner.branch);
            // A missing tracking configuration, or one with no target ref, skips the merge.
            BranchName trackedBranch = tracking != null ? tracking.getTargetRef() : null;
            if (trackedBranch != null) {
               this.repository.getGitMergeCommand().mergeFastForward(trackedBranch, this.outputSink.getOutputMode());
            }
         }

         // Runs whether or not the merge path ran, using the captured repository rather than the
         // env parameter.
         CheckoutOperation.checkout(this.owner.branch, false, null, false, this.commitNode, this.repository, this.outputSink, listener, "Checkout", this.owner.errorHandler, null, monitor, cancel, this.owner.dialogParent);
         return true;
      }
   }
}
