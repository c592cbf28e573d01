/*
 * UI-thread result chosen by RebaseComputation when the session reports a merge in progress. It
 * shows an asynchronous error telling the user to finish or abort the merge first.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RebaseMergingError implements EdtResult
{
  final RebaseComputation owner;

  RebaseMergingError(RebaseComputation owner)
  {
    this.owner = owner;
  }

  @Override
  public void runInEdt(@NotNull DialogParent dialogParent)
  {
    Dialogs.showErrorAsync(RebaseTexts.rebaseName(), "Repository is in 'merging'-state.", "You can't perform a Rebase while repository is in 'merging'-state. Finish or abort the merge before starting the rebase.", false, dialogParent);
  }
}
