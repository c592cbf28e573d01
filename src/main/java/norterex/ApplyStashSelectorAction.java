/*
 * A repository action that applies one stash: the one selected in the branches view or, with no
 * selected stash, the top stash. Its drop-down menu lists each stash from the view state given at
 * construction. Each menu entry is a SelectStashItem that calls back into applyStash. applyStash
 * checks the head, then passes the stash's source to StashOperations with the settings, task queue
 * and dialog parent.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ApplyStashSelectorAction extends RepositoryAction {

  private final RepoView actionContext;

  /**
   * @param context  the action context
   * @param actionContext the view state used for the stash menu
   */
  public ApplyStashSelectorAction(@NotNull ViewActionContext context, @NotNull RepoView actionContext) {
    super(context);
    this.actionContext = actionContext;
  }

  @Override
  public boolean canExecute(@NotNull RepoView viewState) {
    if (viewState.getHead() == null) {
      return false;
    }
    // Disabled without a stash to apply, and when two or more stashes are selected, because
    // execute applies only one.
    return viewState.getBranchTreeState().getTopStash() != null && (viewState.getBranchSelection().getCommits().size() < 2);
  }

  @Override
  public boolean isVisible(@NotNull RepoView viewState) {
    // Shown only while the branches view has focus and has a selection.
    return viewState.isBranchesFocused() ? viewState.getBranchSelection().hasEntries() : false;
  }

  @Override
  public void execute(@NotNull RepoView viewState) {
    StashItem stash = viewState.getBranchSelection().firstCommit();
    boolean removePartially = false;
    if (stash == null) {
      // try to use top stash
      stash = viewState.getBranchTreeState().getTopStash();
      // Only this top-stash fallback passes true; a selected stash and the menu entries pass
      // false.
      removePartially = true;
    }
    // canExecute has already required a head; checkNotNull guards calls that skip it.
    applyStash(stash, removePartially, Checks.checkNotNull(viewState.getHead()));
  }

  @Override
  public MenuFiller createMenu() {
    return new MenuFiller()
    {
      @Override
      public void fillMenu(@NotNull MenuBuilder menu) {
        List stashes = actionContext.getBranchTreeState().getStashes();
        // An empty list gives a single label instead of entries.
        if (stashes.size() > 0) {
          for (Object aStash : stashes) {
            menu.addNonDefault(new SelectStashItem(ApplyStashSelectorAction.this, (StashItem)aStash, actionContext));
          }
        } else {
          menu.addLabel("No stash available");
        }
      }
    };
  }

  void applyStash(StashItem item, boolean removePartially, GitRepoSnapshot owner) {
    TextSource2 stash = item.getOwner();
    DialogParent dialogParent = context.getDialogParent();
    // Nothing is queued when the head check fails.
    if (checkHeadValid(owner, StashTexts.applyStashName(), dialogParent)) {
      StashOperations.applyStash(stash, owner, removePartially, context.getSettings(), context.getTaskQueue(), dialogParent);
    }
  }
}
