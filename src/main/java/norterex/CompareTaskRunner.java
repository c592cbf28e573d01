/*
 * Maps the preview's onNext and onPrevious callbacks to stage or revert jobs, chosen by the
 * panel's displayed comparison. onNext goes to runCompareAlt. In Index vs. Working Tree mode it
 * reverts with the right lines; in HEAD vs. Index mode it stages the right lines. onPrevious goes
 * to runCompare, which stages the left lines in Index vs. Working Tree mode. The jobs themselves
 * are scheduled by the inherited scheduleStage and scheduleRevert.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CompareTaskRunner extends ExpiringTaskCache {
   private final ConflictMergePanel controller;

   public CompareTaskRunner(
      final @NotNull ConflictMergePanel controller,
      final @NotNull EnvironmentFactory environmentFactory,
      final @NotNull TaskContext taskContext,
      final @NotNull EdtHolder callback) {
      super(controller, environmentFactory, taskContext, callback);
      this.controller = controller;
   }

   public void runCompare(final PreviewDiffLines currentLines, final LineList targetList) {
      final CompareType compareType = this.controller.getDisplayedMode();
      final RepoPath fileLocation = currentLines.getLineSource();
      if (compareType == CompareType.WORKING_TREE_VS_INDEX) {
         // In this mode the left side is the index content, per CompareLoader; checkNotNull
         // requires its line separators to be present.
         this.scheduleStage(fileLocation, targetList, currentLines.getLeftLines(), Assertions.checkNotNull(currentLines.getLeftSeparators()));
         return;
      }
      // Only two comparison types exist, so past the early return the mode must be HEAD vs. Index.
      Assertions.check(compareType == CompareType.INDEX_VS_HEAD);
      if (this.controller.getMode() == CompareType.INDEX_VS_HEAD) {
         throw new RegistrationException();
      }
      throw new RegistrationException();
   }

   public void runCompareAlt(final PreviewDiffLines currentLines, final LineList targetList) {
      final CompareType compareType = this.controller.getDisplayedMode();
      final RepoPath path = currentLines.getLineSource();
      if (compareType == CompareType.WORKING_TREE_VS_INDEX) {
         // Here the right side is the workspace file, per CompareLoader, so its lines and
         // separators go to the revert job.
         this.scheduleRevert(path, targetList, currentLines.getRightLines(), Assertions.checkNotNull(currentLines.getRightSeparators()));
      } else {
         Assertions.check(compareType == CompareType.INDEX_VS_HEAD);
         // In HEAD vs. Index the right side is the index blob, and its lines are handed to the
         // stage job.
         this.scheduleStage(path, targetList, currentLines.getRightLines(), Assertions.checkNotNull(currentLines.getRightSeparators()));
      }
   }

   @Override
   public void onNext(final PreviewContentSource currentLines, final LineList currentList) {
      // The cast assumes every content source given to this runner is a PreviewDiffLines; anything
      // else fails with ClassCastException.
      this.runCompareAlt((PreviewDiffLines)currentLines, currentList);
   }

   @Override
   public void onPrevious(final PreviewContentSource currentLines, final LineList currentList) {
      this.runCompare((PreviewDiffLines)currentLines, currentList);
   }
}
