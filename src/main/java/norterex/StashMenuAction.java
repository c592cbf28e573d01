/*
 * An action that stashes all changes for the current head through StashOperations. When built with
 * both a view state and a selected-files action, it also serves as its own drop-down menu. The
 * menu offers that selection stash plus two quick variants: a new StashMenuAction built without
 * menu arguments, so it has no submenu, and a new StashSelectedFilesAction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StashMenuAction extends RepositoryAction implements MenuFiller {
@Nullable private final StashSelectedFilesAction stash;
  private final StashSettingsProvider stashContext;
  private final WindowStateProvider selection;
  private final RepoView actionContext;

  public StashMenuAction(@Nullable StashSelectedFilesAction stash,
      StashSettingsProvider stashContext,
      ViewActionContext context,
      @Nullable WindowStateProvider selection,
      @Nullable RepoView actionContext) {
    super(context);
    this.stash = stash;
    this.stashContext = stashContext;
    this.selection = selection;
    this.actionContext = actionContext;
  }

  @Override
  public boolean canExecute(@NotNull RepoView viewState) {
    return viewState.getHead() != null;
  }

  @Override
  public void execute(@NotNull RepoView viewState) {
    GitRepoSnapshot repository = Checks.checkNotNull(viewState.getHead());
    DialogParent dialogParent = context.getDialogParent();
    // stashAll runs only when the repository and head checks pass.
    if (checkRepositoryAndHead(repository, StashTexts.saveStashName(), dialogParent)) {
      StashOperations.stashAll(repository,
                               stashContext.getSettings(),
                               selection,
                               context.getTaskQueue(),
                               dialogParent);
    }
  }

  @Nullable
  @Override
  public MenuFiller createMenu() {
    // Returning this makes the action its own MenuFiller; null means no menu.
    return actionContext != null && stash != null ? this : null;
  }

  @Override
  public void fillMenu(@NotNull MenuBuilder menu) {
    // Repeats the createMenu condition for calls made directly.
    if(actionContext != null && stash != null) {
      menu.addNonDefault(createBoundAction(stash, actionContext, "Stash Selection"));
      menu.refreshDirty();
      // Built with null stash, selection and view state, so this entry has no nested menu of its
      // own.
      menu.addNonDefault(createBoundAction(new StashMenuAction(null, stashContext, context, null, null),
                                           actionContext, "Quick Stash All"));

      menu.addNonDefault(createBoundAction(new StashSelectedFilesAction(context, null),
                                           actionContext, "Quick Stash Selection"));
    }
  }

}
