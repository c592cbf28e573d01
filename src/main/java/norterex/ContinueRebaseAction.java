package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ContinueRebaseAction extends RebaseInProgressAction {

  final BranchCallback callback;

  ContinueRebaseAction(String question, String title, String buttonLabel, ActionContext2 actionContext, BranchCallback context) {
    super(question, title, buttonLabel, actionContext);
    callback = context;
  }

  @Nullable
  @Override
  protected OperationResult2 getUiTask(Repository2 repository) {
    return GitRebaseContinueOperation.createConflictGuard(repository);
  }

  @NotNull
  @Override
  protected AbstractRebaseAction createTask(Repository2 repository) {
    return new GitRebaseContinueOperation(repository, callback, context.getDialogParent());
  }
}
