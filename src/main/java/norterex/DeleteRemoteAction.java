/*
 * Action that deletes the link to a remote selected in the branch view. It is visible only when
 * the branches panel has focus and the selection holds heads with nothing unmatched. It is enabled
 * for an inactive remote when a head snapshot exists. Execution shows a confirmation dialog with a
 * RemoteOperationAction carrying this action, the head and the name, and deleteRemote queues a
 * RemoteDeleteTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class DeleteRemoteAction extends RepositoryAction {
  public DeleteRemoteAction(@NotNull ViewActionContext context) {
    super(context);
  }

  @Override
  public boolean canExecute(@NotNull RepoView view) {
    // Both calls pass true for the second flag here, while execute passes false in the same
    // positions.
    RemoteUrlEntry remoteEntry = view.getBranchSelection().selectHead(view.getBranchTreeState().selectHead(true, true), true, true);
    if (remoteEntry == null) {
      // With no remote found, the action stays enabled while branches are loaded.
      return view.getBranchTreeState().isAvailable();
    }

    // An active remote entry disables the action, and so does a missing head.
    return !remoteEntry.getEntry().isActive() && view.getHead() != null;
  }

  @Override
  public boolean isVisible(@NotNull RepoView view) {
    if (!view.isBranchesFocused()) {
      return false;
    }

    BranchSelectionState selection = view.getBranchSelection();

    if (selection.hasUnmatched()) {
      return false;
    }

    return selection.hasHeads();
  }

  @Override
  public void execute(@NotNull RepoView view) {
    BranchSelectionState selection = view.getBranchSelection();
    RemoteUrlEntry remoteEntry =
        selection.selectHead(view.getBranchTreeState().selectHead(true, false), true, false);
    if (remoteEntry == null) {
      // With no remote selected, deselect is called with a prompt and no dialog opens.
      view.deselect("Select the remote to delete.");
      return;
    }
    final GitRepoSnapshot head = Assertions.checkNotNull(view.getHead());

    final String name = remoteEntry.getName();

    new CheckboxDialog(RemoteTexts.deleteName(),
        "Do you want to delete the remote repository '" + name + "'?",
        "This will just delete the link to the remote repository.", "Delete",
        false, null, context.getDialogParent()).showAndRunOnConfirm(
        new RemoteOperationAction(this, head, name));
  }

  void deleteRemote(GitRepoSnapshot head, String name) {
    context.getTaskQueue().execute(
        new RemoteDeleteTask(this, head, name), new BaseOutputSource(RemoteTexts.deleteName()));
  }
}
