/*
 * Action that runs RevertAction on the selected commits of the current repository through a
 * RevisionListProvider. It is applicable only when both commit lists from the selection are
 * non-empty, and it passes the head snapshot and the getCommits(false) list to revert.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class RevisionListAction extends ProjectActionBase<RepositoryNode> {
  private final RevertAction revertAction;

  public RevisionListAction(final RepositoryNode repositoryNode,
                            final ViewActionContext context,
                            final BranchCallback branchCallback) {
    super(repositoryNode);
    this.revertAction = new RevisionListProvider(this, context, branchCallback);
    register();
  }

  @Override
  protected boolean isApplicableTo(@NotNull final RepositoryNode selection) {
    // Both lists must be non-empty, since performOn passes only the getCommits(false) list.
    return !selection.getCommits(true).isEmpty() && (selection.getCommits(false).size() > 0);
  }

  @Override
  protected void performOn(@NotNull final RepositoryNode selection) {
    final GitRepoSnapshot repository = selection.getHead();
    final List commits = selection.getCommits(false);
    revertAction.revert(repository, commits);
  }
}
