/*
 * Runs once the strip extension is confirmed enabled. It reads the single selected commit again
 * and fails via checkNotNull if getSingleCommit now returns null. It then shows a checkbox
 * confirmation warning that descendants are stripped too. On confirm it runs StripCommitJob for
 * that commit.
 */
package norterex;

class StripConfirmation implements Runnable
{
  final CommitSelectionModel selection;
  final RepoState repository;
  final StripCommitAction action;

  StripConfirmation(StripCommitAction action, CommitSelectionModel selection, RepoState repository)
  {
    this.action = action;
    this.selection = selection;
    this.repository = repository;
  }

  @Override
  public void run()
  {
    LogEntry commit = Assertions.checkNotNull(selection.getSingleCommit());
    CheckboxDialog confirmation = new CheckboxDialog(StripCommitLabels.getStripCommitText(), "Do you want to strip the selected commit and all its descendants from the repository?", "Once commits are stripped, they are not accessible anymore and it will be hard to get them back.", StripCommitLabels.getStripText(), true, null, action.context.getDialogParent());
    confirmation.showAndRunOnConfirm(new StripCommitJob(this, commit));
  }
}
