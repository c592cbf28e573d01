/*
 * Menu action that drops shelves after the user confirms. It reads the shelves from the branch
 * model and collects their names. It then shows a confirmation dialog, and on confirm queues a
 * DropShelveCommand for the selected repository node.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DropShelveAction extends MercurialActionBase {
  public DropShelveAction(@NotNull HgRepositorySelection se, @NotNull MercurialViewContext context) {
    super(se, context);
    register();
  }

  @Override
  protected boolean isApplicableTo(@NotNull HgRepositorySelection se) {
    return se.getStatusModel().hasShelves();
  }

  @Override
  protected boolean computeApplicable(@NotNull HgRepositorySelection se) {
    RepoSnapshot s = se.getBranchModel();
    // Enabled when the working copy is clean, or when it is dirty but shelves exist.
    return !s.isDirty() || s.hasShelves();
  }

  @Override
  protected void performOn(@NotNull final HgRepositorySelection se) {
    List<ShelfItem> drops = se.getBranchModel().getShelves();

    final int n = drops.size();
    // With no shelves in the branch model, no dialog is shown; only a prompt text is handed to the
    // selection.
    if (n == 0) {
      se.setShelfFilter("Select the shelve to drop.");
      return;
    }

    final HgRepositoryNode changeList = Assertions.checkNotNull(se.getSingleSelection());

    // The names are captured before the dialog opens, so the command drops the shelves that
    // existed when the action ran.
    final List<String> names = new ArrayList<String>(drops.size());
    for(ShelfItem i : drops)
      names.add(i.getShelf().getName());

    DialogParent progress = context.getDialogParent();
    CheckboxDialog check = new CheckboxDialog(StashTexts.dropStashName(), StashTexts.dropSelectedPrompt(n), StashTexts.droppedChangesWarning(),
            StashTexts.dropStashTitle(n), true, null, progress);
    check.show(new ConfirmOrDeclineAction() {
      @Override
      protected void onConfirmed() {
        context.getSettings().execute(
            new DropShelveCommand(changeList, names), new BaseOutputSource("Drop Shelve"));
      }
    });
  }
}
