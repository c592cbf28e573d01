/*
 * Action that edits the last commit's message. execute checks the repository and head, then
 * startIfIdle inspects the repository state. NORMAL and REBASING set a ReadLastCommitMessageTask
 * as the task queue's runner. The merging, cherry-picking, reverting and bisecting states show an
 * asynchronous error naming the state, and any other state throws. The constructor only stores the
 * collaborators that are passed on to that task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class EditLastCommitMessageAction extends RepositoryAction {
  private final Settings listener;
  private final WindowStateProvider callbacks;
  private final PageSource repoState;
  private final RepositoryActionContext selection;

  public static void startIfIdle(GitRepoSnapshot head, ViewActionContext context, PageSource treeViewManager, RepositoryActionContext selection,
                                 WindowStateProvider p, Settings optionsActionHandler) {
    GitRepositoryState rootState = head.getLayout();
    // Rebasing is allowed alongside normal. For example, MERGING sets the text 'merging', shows
    // the error and starts no task.
    if (rootState != GitRepositoryState.NORMAL && rootState != GitRepositoryState.REBASING) {
      String state;
      if (rootState == GitRepositoryState.MERGING) {
        state = "merging";
      } else if (rootState == GitRepositoryState.CHERRY_PICKING) {
        state = "cherry-picking";
      } else if (rootState == GitRepositoryState.REVERTING) {
        state = "reverting";
      } else if (rootState == GitRepositoryState.BISECTING) {
        state = "bisecting";
      } else {
        // Reached for any state not covered by the checks above.
        throw new AssertFailedException("unexpected root state " + rootState);
      }

      Dialogs.showErrorAsync(EditCommitTexts.name(), EditCommitTexts.cantEditMessage(),
          EditCommitTexts.wrongStateMessage(state), false, context.getDialogParent());
      return;
    }

    context.getTaskQueue().setRunner(
        new ReadLastCommitMessageTask(head, optionsActionHandler, p, context, treeViewManager, selection));
  }

  public EditLastCommitMessageAction(Settings settings, WindowStateProvider p, ViewActionContext context, PageSource treeViewManager,
                           RepositoryActionContext selections) {
    super(context);
    this.listener = settings;
    this.callbacks = p;
    this.repoState = treeViewManager;
    this.selection = selections;
  }

  @Override
  public boolean canExecute(@NotNull RepoView view) {
    GitRepoSnapshot head = view.getHead();
    return head != null;
  }

  @Override
  public void execute(@NotNull RepoView view) {
    // execute reads getCurrentHead, while canExecute tested getHead. The checkRepositoryAndHead
    // result alone decides whether to continue.
    GitRepoSnapshot head = view.getCurrentHead();
    DialogParent dialogParent = context.getDialogParent();
    if (!checkRepositoryAndHead(head, EditCommitTexts.name(), dialogParent)) {
      return;
    }

    startIfIdle(head, context, repoState, selection, callbacks, listener);
  }
}
