package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The UI-thread result for a jump whose commit load threw NorteRexException. It shows the stored
 * error over the given dialog parent, passing false as the flag to showErrorLater.
 */
class CommitLoadFailureResult implements EdtResult {
   final NorteRexException error;
   final JumpToCommitTask task;

   CommitLoadFailureResult(JumpToCommitTask task, NorteRexException error) {
      this.task = task;
      this.error = error;
   }

   @Override
   public void runInEdt(@NotNull DialogParent dialogParent) {
      if(dialogParent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         ErrorDialogs.showErrorLater(this.error, false, dialogParent);
      }
   }
}
