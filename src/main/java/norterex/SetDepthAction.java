package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Changes the depth of a repository for a remote.
 */
public final class SetDepthAction extends RepositoryAction {

  /**
   * Initialize the action.
   *
   * @param context the action context
   */
  public SetDepthAction(@NotNull ViewActionContext context) {
    super(context);

    if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
  }

  /**
   * Indicates whether this action is able to handle the given view.
   *
   * @param view the view to check for
   * @return "true" if the given view is accepted; "false" otherwise
   */
  @Override
  public boolean canExecute(@NotNull RepoView view) {
    if (view == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    // Without a matching remote, the action is available only if there is a head and the redo
    // state reports it as available.
    RemoteUrlEntry remoteUrlEntry = view.getBranchSelection().selectHead(null, true, true);
    if (remoteUrlEntry == null) {
      return view.getHead() != null && view.getBranchTreeState().isAvailable();
    }

    // When a remote is found, only Git remotes qualify.
    return !remoteUrlEntry.getEntry().isActive();
  }

  /**
   * Indicates whether this action should be visible for the given view.
   *
   * @param view the view to check for
   * @return "true" if it should be visible; "false" otherwise
   */
  @Override
  public boolean isVisible(@NotNull RepoView view) {
    if (view == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    BranchSelectionState selection = view.getBranchSelection();
    // Read-only views skip canExecute and defer to the selection.
    if (view.isBranchesFocused()) {
      return selection.hasHeads();
    }
    return canExecute(view);
  }

  /**
   * Asks for the new depth and sets it for the selected remote.
   *
   * @param view the view to use for the execution
   */
  @Override
  public void execute(@NotNull RepoView view) {
    if (view == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    RemoteUrlEntry remoteUrlEntry =
        view.getBranchSelection().selectHead(view.getBranchTreeState().selectHead(true, false), true,
            false);

    // The user is asked to select a remote instead of getting a dialog.
    if (remoteUrlEntry == null) {
      view.deselect("Select the remote to fetch from.");
      return;
    }

    // Fails if the view has no head.
    GitRepoSnapshot repo = Checks.notNull(view.getHead());
    SetDepthDialog dialog = new SetDepthDialog(context.getDialogParent());
    dialog.show(new FetchTask(this, dialog, repo, remoteUrlEntry));
  }
}
