/*
 * Confirmation callback for a merge: on confirmation it reads the view's root and the dialog's
 * throw-away choice, builds a MergeOperation for the stored commit, and runs it through the
 * owner's context settings with output labelled "Merge".
 */
package norterex;

class MergeTask extends ConfirmOrDeclineAction {

  final CommitSelectionModel view;
  final DiscardChangesDialog progress;
  final TextSource2 commitId;
  final MergeCommitAction owner;

  MergeTask(
      MergeCommitAction owner,
      CommitSelectionModel view,
      DiscardChangesDialog dialog,
      TextSource2 id) {

    this.owner = owner;
    this.view = view;
    this.progress = dialog;
    this.commitId = id;
  }

  @Override
  protected void onConfirmed() {
    boolean discard;

    final RepoState info = this.view.getRoot();
    discard = this.progress.isThrowAway();

    final MergeOperation procedure =
        new MergeOperation(info, this.commitId, discard);

    this.owner.context.getSettings().execute(procedure,
        new BaseOutputSource("Merge"));
  }
}
