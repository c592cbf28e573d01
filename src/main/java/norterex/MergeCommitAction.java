/*
 * Action that starts a merge with the selected commit. It applies when getSingleEntry(false)
 * returns a row that has no flagged child. Running it checks the repository state, shows a
 * discard-changes dialog, and hands the dialog a MergeTask that runs the merge on confirmation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MergeCommitAction extends CommitActionBase {

  final MercurialViewContext context;

  public MergeCommitAction(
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
    // Registration comes after context is stored, so the field is already set when the action is
    // registered.
    this.register();
  }

  protected boolean isEligible(@NotNull CommitSelectionModel view) {
    if(view == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }

    final GraphRevision row = view.getSingleEntry(false);
    return row != null && !row.hasFlaggedChild();
  }

  protected void runMerge(@NotNull CommitSelectionModel view) {
    if(view == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }

    // An excluded repository state ends the action before any dialog is shown.
    if(HgRepositoryStateCheck.isExcluded(view.getRoot(), this.context)) {
      return;
    }

    // The row is asserted present because isEligible required it; its key may still be null, which
    // ends the action without a dialog.
    final TextSource2 id =
        Assertions.checkNotNull(view.getSingleEntry(false)).getKey();

    if(id == null) {
      return;
    }

    final DiscardChangesDialog dialog =
        DiscardChangesDialog.forMerge(this.context.getDialogParent());

    final MergeTask callback =
        new MergeTask(this, view, dialog, id);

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

    this.runMerge((CommitSelectionModel)target);
  }
}
