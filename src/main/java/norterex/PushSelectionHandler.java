/*
 * Checks the repositories the view resolved and, if branches or tags are selected, pushes them
 * right away; the return value reports whether a push was started.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class PushSelectionHandler extends OperationApplicability {

  final PushRefsAction action;
  final BranchSelectionState status;

  PushSelectionHandler(PushRefsAction action, Set viewable, ViewActionContext context, RepositoryContext operation, BranchSelectionState status) {
    super(viewable, context, operation);
    this.action = action;
    this.status = status;
  }

  @Override
  protected boolean isApplicable(@NotNull Set repositories) {
    List branches = new ArrayList();
    if (status.hasBranches()) {
      // Pushing from a ref selection requires exactly one repository; the same check runs again
      // for tags.
      Assertions.check(repositories.size() == 1);
      branches.addAll(RefItem.toBranches(status.getBranches()));
    }

    if (status.hasTags()) {
      Assertions.check(repositories.size() == 1);
      branches.addAll(RefItem.toBranches(status.getTags()));
    }

    // With nothing selected it returns false and builds no PushAction.
    if (branches.size() > 0) {
      PushAction pushAction = new PushAction(action.action.getConfigAccess(), action.action.getEnvironment(), action.repository, action.context, action.taskContext, action.pusher, action.action.getOwner());
      // Takes the single repository asserted above; it is used both for the push and to build its
      // tree context.
      GitRepoSnapshot repo = (GitRepoSnapshot) repositories.iterator().next();
      pushAction.push(repo, branches, action.action.createTreeContext(repo));
      return true;
    }
    return false;
  }
}
