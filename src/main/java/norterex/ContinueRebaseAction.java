/*
 * Rebase-in-progress action that continues the rebase, but first offers a conflict guard that can
 * replace the confirmation dialog; confirmed runs create a GitRebaseContinueOperation that uses
 * the context's dialog parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ContinueRebaseAction extends RebaseInProgressAction {

  final BranchCallback callback;

  ContinueRebaseAction(String question, String title, String buttonLabel, ViewActionContext actionContext, BranchCallback context) {
    super(question, title, buttonLabel, actionContext);
    callback = context;
  }

  @Nullable
  @Override
  protected EdtResult getUiTask(GitRepoSnapshot repository) {
    // When the guard returned here is not null, the base execute runs it on the event thread and
    // returns, so no dialog is shown and createTask is not called.
    return GitRebaseContinueOperation.createConflictGuard(repository);
  }

  @NotNull
  @Override
  protected AbstractRebaseAction createTask(GitRepoSnapshot repository) {
    return new GitRebaseContinueOperation(repository, callback, context.getDialogParent());
  }
}
