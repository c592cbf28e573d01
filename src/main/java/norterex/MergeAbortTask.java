/*
 * One step of the merge abort: runs the git merge abort with the sink's output mode, then clears
 * the pending message and the pending cherry-pick state stored for the target's root, and returns
 * true. The abort runs first, so if it throws, both stores keep their contents.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MergeAbortTask extends CancellableStep {
   final Changeset target;
   final MergeAbortAction owner;

   MergeAbortTask(MergeAbortAction action, Changeset changeset) {
      this.owner = action;
      this.target = changeset;
   }

   @Override
   public boolean process(@NotNull ClientEnvironment repository, @NotNull OutputLineSink sink,
                               @NotNull PathChangeListener changeListener,
                               @NotNull ProgressMonitor progressMonitor,
                               @NotNull CancelToken cancelToken) throws NorteRexException {
      // Arguments are checked in declared order, counting repository as 0.
      if (repository == null) {
         throw new IllegalArgumentException(String.format(
                 "Argument %s for @NotNull parameter must not be null", "0"));
      } else if (sink == null) {
         throw new IllegalArgumentException(String.format(
                 "Argument %s for @NotNull parameter must not be null", "1"));
      } else if (changeListener == null) {
         throw new IllegalArgumentException(String.format(
                 "Argument %s for @NotNull parameter must not be null", "2"));
      } else if (progressMonitor == null) {
         throw new IllegalArgumentException(String.format(
                 "Argument %s for @NotNull parameter must not be null", "3"));
      } else if (cancelToken == null) {
         throw new IllegalArgumentException(String.format(
                 "Argument %s for @NotNull parameter must not be null", "4"));
      } else {
         repository.getGitMergeCommand().abortMerge(sink.getOutputMode());
         // Both stores are looked up by the target's root, not through the environment passed in.
         PendingMessage.load(this.target.getRoot()).clear();
         PendingCherryPickState.forRepository(this.target.getRoot()).clear();
         return true;
      }
   }
}
