/*
 * Supplies the "Delete" entries of a branch menu. createBranchItem creates a
 * DeleteBranchMenuAction only when the ref details carry a commit. The ref tree and view context
 * stored here are read back by that action and by DeleteBranchJob. confirmDelete shows a checkbox
 * dialog and runs a DeleteBranchJob only when the user confirms.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DeleteBranchMenuContext implements BranchMenuContext {

  final RefTree context;

  final ViewActionContext host;

  public DeleteBranchMenuContext(@NotNull RefTree context, @NotNull ViewActionContext host) {

    this.context = context;
    this.host = host;
  }

  @Override
  public ActionId getContext() {
    return ActionIds.branchDelete;
  }

  @Override
  @Nullable
  public UiAction createBranchItem(String heading, @NotNull BranchName branch,
      @NotNull ItemDetails refInformation, @NotNull RepositoryNode node) {

    final TextSource2 src = refInformation.getCommit();
    // Refs without a commit get no delete item; the null return leaves them out of the menu.
    if (src == null) {
      return null;
    }

    final GitRepoSnapshot repo = node.getHead();

    return new DeleteBranchMenuAction(this, heading, branch, repo, src);
  }

  @Override
  public String getCaption() {
    return "Delete";
  }

  @Override
  public String translate(String target) {
    // For example, "main" becomes "Delete main" with an ellipsis added by appendEllipsis.
    return DialogStrings.appendEllipsis("Delete " + target);
  }

  final void confirmDelete(BranchName ref, boolean local, RepositoryRoot repo) {
    // The local flag selects the warning text and is also passed on to the dialog itself.
    final String warning = DeleteBranchAction.restoreWarning(local);

    final CheckboxDialog dia = new CheckboxDialog(
        "Delete Local Branch", "Do you really want to delete the local branch '"
        + ref.getTitle() + "'?",
        warning, "Delete Branch", local, null,
        host.getDialogParent());
    dia.showAndRunOnConfirm(new DeleteBranchJob(this, repo, ref));
  }

  static CommitRefProvider createDeleteCommand(TextSource2 source, BranchName ref) {
    return new RefTarget(source, ref);
  }
}
