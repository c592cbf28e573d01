/*
 * Rebase-in-progress action whose confirmed task skips the current patch: createTask wraps the
 * repository and the stored callback in a RebaseSkipStep.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SkipPatchAction extends RebaseInProgressAction {

  final BranchCallback callback;

  SkipPatchAction(String question, String title, String buttonLabel, ViewActionContext actionContext, BranchCallback context) {
    super(question, title, buttonLabel, actionContext);
    callback = context;
  }

  @NotNull
  @Override
  protected AbstractRebaseAction createTask(GitRepoSnapshot repository) {
    return new RebaseSkipStep(repository, callback);
  }
}
