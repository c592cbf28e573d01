/*
 * Toolbar action that pushes the branches and tags selected in a repository view; enablement
 * depends on the selection, and execution hands off to a PushSelectionHandler, which builds the
 * push from this action's fields.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PushRefsAction extends RepositoryAction {

  final ViewProvider action;
  final TaskContext taskContext;
  final RangeLookup repository;
  final RemoteAddHandler pusher;

  public PushRefsAction(@NotNull ViewProvider view, @NotNull ViewActionContext context, @NotNull HostingProviders hosting, @NotNull TaskContext taskContext, @NotNull RangeLookup repository) {
    super(context);
    this.action = view;
    this.taskContext = taskContext;
    this.repository = repository;
    pusher = new RemoteAddHandler(context, hosting, taskContext, repository);
  }

  @Override
  public boolean canExecute(@NotNull RepoView event) {
    BranchSelectionState selection = event.getBranchSelection();
    // Any selected tag enables the action, even when the head is detached or missing.
    if (selection.hasTags()) {
      return true;
    } else if (selection.hasBranches() && !selection.isDetached()) {
      return event.getHead() != null;
    } else {
      return false;
    }
  }

  @Override
  public boolean isVisible(@NotNull RepoView event) {
    BranchSelectionState selection = event.getBranchSelection();
    return selection.hasBranches() || selection.hasTags();
  }

  @Override
  public void execute(@NotNull RepoView event) {
    BranchSelectionState status = event.getBranchSelection();
    // The selection handler pushes the selected branches.
    PushSelectionHandler handler = new PushSelectionHandler(this, event.getExpandedPaths(), context, action, status);
    handler.schedule();
  }
}
