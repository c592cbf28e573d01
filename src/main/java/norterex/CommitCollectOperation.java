/*
 * Commit variant of AsyncOperation. After the base class collects changes it runs an AmendChecker
 * against the commit action's repository context. perform then passes the collected status either
 * straight to doCommit or to a GcFetchOperation. The AmendChecker is one instance per operation,
 * so what checkAmend learned in collectChanges is the state doCommit receives.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitCollectOperation extends AsyncOperation {
   private final AmendChecker amendChecker;
   final KeyedSource source;
   final DialogParent dialogParent;
   final GitCommitAction commitAction;

   CommitCollectOperation(GitCommitAction commitAction, Changeset changeset, Runnable runnable, TrackingSettings settings, KeyedSource src, DialogParent dialogParent) {
      super(changeset, runnable, settings);
      this.commitAction = commitAction;
      this.amendChecker = new AmendChecker();
      this.source = src;
      this.dialogParent = dialogParent;
   }

   @Override
   protected void collectChanges(@NotNull ClientEnvironment env, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancel) throws NorteRexException {
      if (env == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (monitor == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (cancel == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         super.collectChanges(env, monitor, cancel);
         // Runs only after super.collectChanges returns without throwing, with the same cancel
         // token; an exception from either reaches the caller.
         this.amendChecker.checkAmend(env, this.commitAction.repositoryContext, cancel);
      }
   }

   @Override
   protected void perform(@NotNull StatusResult2 result, @Nullable String message, @Nullable AppRegistry registry) {
      if (result == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         StatusResult2 commitResult = result;
         // For a source at the repository root, the commit starts at once from the staged part only and
         // reuses the amend check. Otherwise a GcFetchOperation runs first and receives the full
         // result.
         if (this.source.getRepoPath().isRoot()) {
            // stagedOnly derives the commit set from the full result; doCommit receives the full
            // result first and the staged one second.
            commitResult = StatusResult2.stagedOnly(result);
            this.commitAction.doCommit(this.source.getSource(), result, commitResult, true, null, message, registry, this.amendChecker, this.dialogParent);
         } else {
            GitRepoSnapshot repository = this.source.getSource();
            // Installs the fetch operation as the queue's runner, passing this operation, the
            // snapshot twice, the tracking settings and the unfiltered result.
            this.commitAction.context
               .getTaskQueue()
               .setRunner(new GcFetchOperation(this, repository, this.commitAction.repositoryContext.getTrackingSettings(), repository, commitResult, registry));
         }
      }
   }
}
