/*
 * An action that drops the stashes selected in the branches view through StashOperations, after a
 * head check; with nothing selected, it asks the view to prompt for a selection instead.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DropStashAction extends RepositoryAction {

  public DropStashAction(@NotNull ViewActionContext context) {
    super(context);
  }

  @Override
  public boolean canExecute(@NotNull RepoView viewState) {
    // Enabled whenever branch tree state is available, even with no selection; execute handles the
    // empty case.
    return viewState.getBranchTreeState().isAvailable();
  }

  @Override
  public boolean isVisible(@NotNull RepoView viewState) {
    return viewState.isBranchesFocused() ? viewState.getBranchSelection().hasEntries() : false;
  }

  @Override
  public void execute(@NotNull RepoView viewState) {
    List stashes = viewState.getBranchSelection().getCommits();
    if (stashes.isEmpty()) {
      viewState.select("Select the stash to drop.");
    } else {
    GitRepoSnapshot owner = Checks.checkNotNull(viewState.getHead());
      DialogParent dialogParent = context.getDialogParent();
      // Nothing is dropped when the head check fails.
      if (checkHeadValid(owner, StashTexts.dropStashName(), dialogParent)) {
      StashOperations.dropStashes(stashes, owner, context.getTaskQueue(), dialogParent);
      }
    }
  }
}
