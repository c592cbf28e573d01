/*
 * Confirmation callback for moving a bookmark: on confirmation it reads the dialog's throw-away
 * choice and runs a MoveBookmarkOperation on the view's root through the owner's context settings,
 * with output labelled "Move Bookmark". That operation reads this task's bookmark and commit
 * fields.
 */
package norterex;

class MoveBookmarkTask extends ConfirmOrDeclineAction {

  final DiscardChangesDialog progress;
  final CommitSelectionModel view;
  final RefName bookmark;
  final LogEntry commit;
  final MoveBookmarkAction owner;

  MoveBookmarkTask(
      MoveBookmarkAction owner,
      DiscardChangesDialog dialog,
      CommitSelectionModel view,
      RefName bookmark,
      LogEntry commit) {

    this.owner = owner;
    this.progress = dialog;
    this.view = view;
    this.bookmark = bookmark;
    this.commit = commit;
  }

  @Override
  protected void onConfirmed() {
    boolean discard;

    discard = this.progress.isThrowAway();

    final MoveBookmarkOperation procedure =
        new MoveBookmarkOperation(this, this.view.getRoot(), discard);

    this.owner.context.getSettings().execute(procedure,
        new BaseOutputSource("Move Bookmark"));
  }
}
