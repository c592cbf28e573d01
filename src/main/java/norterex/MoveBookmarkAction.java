/*
 * Action that points the current bookmark at the selected commit and updates to it. It applies
 * only when the selection model has a branch and getSingleEntry(false) returns a row with no
 * flagged child. Running it shows a discard-changes dialog naming the bookmark, and the
 * MoveBookmarkTask handed to the dialog performs the move on confirmation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MoveBookmarkAction extends CommitActionBase {

  final MercurialViewContext context;

  public MoveBookmarkAction(
      @NotNull CommitSelectionModel view, @NotNull MercurialViewContext context) {
    super(view);
    if(view == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }
    if(context == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "1"));
    }

    this.context = context;
    this.register();
  }

  protected boolean isEligible(@NotNull CommitSelectionModel view) {
    if(view == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }

    if(view.getBranch() == null) {
      return false;
    }

    final GraphRevision row = view.getSingleEntry(false);
    return row != null && !row.hasFlaggedChild();
  }

  protected void runMoveBookmark(@NotNull CommitSelectionModel view) {
    if(view == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }

    final LogEntry commit =
        Assertions.checkNotNull(view.getSingleCommit());

    final RefName bookmark = view.getBranch();
    // No bookmark ends the action without showing a dialog.
    if(bookmark == null) {
      return;
    }

    final DiscardChangesDialog dialog =
        DiscardChangesDialog.forMoveBookmark(bookmark, this.context.getDialogParent());

    // The bookmark and commit are captured now, so later selection changes don't alter what the
    // task moves.
    final MoveBookmarkTask callback =
        new MoveBookmarkTask(this, dialog, view, bookmark, commit);

    dialog.show(callback);
  }

  @Override
  protected boolean isApplicableTo(@NotNull Object model) {
    if(model == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }

    return this.isEligible((CommitSelectionModel)model);
  }

  @Override
  protected void performOn(@NotNull Object target) {
    if(target == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }

    this.runMoveBookmark((CommitSelectionModel)target);
  }
}
