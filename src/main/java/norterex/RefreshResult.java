package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The UI-thread result for a jump to a comment without a file: after the commit is revealed, it
 * only refreshes the graph model held by the jump action.
 */
class RefreshResult implements EdtResult {
   final JumpToCommitTask task;

   RefreshResult(JumpToCommitTask task) {
      this.task = task;
   }

   @Override
   public void runInEdt(@NotNull DialogParent dialogParent) {
      if(dialogParent == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         this.task.jumpAction.treeModel.refresh();
      }
   }
}
