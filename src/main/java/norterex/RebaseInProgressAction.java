/*
 * Base class for actions on a repository that is mid-rebase, with factories for continue, skip and
 * abort. Execution checks the head, then either runs an optional UI guard or asks for
 * confirmation; confirmation calls createTask through RebaseInProgressConfirmHandler and queues
 * the task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RebaseInProgressAction extends RepositoryAction {

  public static RebaseInProgressAction createContinue(@NotNull BranchCallback context, ViewActionContext actionContext) {
    return new ContinueRebaseAction("Do you want to continue the rebase?", RebaseTexts.continueDescription(), "Continue Rebase", actionContext, context);
  }

  public static RebaseInProgressAction createSkip(@NotNull BranchCallback context, ViewActionContext actionContext) {
    return new SkipPatchAction("Do you want to skip the current patch during the rebase?", RebaseTexts.skipDescription(), "Skip Patch", actionContext, context);
  }

  public static RebaseInProgressAction createAbort(@NotNull BranchCallback context, ViewActionContext actionContext) {
    return new AbortRebaseAction("Do you want to abort this rebase?", RebaseTexts.abortDescription(), "Abort Rebase", actionContext, context);
  }

  private final String question;
  private final String buttonLabel;
  private final String title;

  RebaseInProgressAction(String question, String title, String buttonLabel, ViewActionContext actionContext) {
    super(actionContext);
    this.question = question;
    this.title = title;
    this.buttonLabel = buttonLabel;
  }

  @Override
  public boolean canExecute(@NotNull RepoView event) {
    GitRepoSnapshot repository = event.getHead();
    if (repository == null) {
      return false;
    } else {
      // Enabled only when the head repository exists and its state is REBASING.
      return repository.getLayout() == GitRepositoryState.REBASING;
    }
  }

  @Override
  public void execute(@NotNull RepoView event) {
    // canExecute has already required a head, so a missing one here fails the assertion.
    GitRepoSnapshot repository = Assertions.checkNotNull(event.getHead());
    DialogParent parent = context.getDialogParent();
    // The head-valid and not-empty checks run in this order, and either one can stop the action
    // before any dialog appears.
    if (!checkHeadValid(repository, RebaseTexts.rebaseName(), parent)) {
      return;
    }

    if (!checkNotEmpty(repository, RebaseTexts.rebaseName(), parent)) {
      return;
    }

    // Only ContinueRebaseAction overrides getUiTask; for skip and abort it stays null and the
    // dialog is always shown.
    EdtResult task = getUiTask(repository);
    if (task != null) {
      task.runInEdt(parent);
      return;
    }

    // The dialog passes its result to the confirm handler, which creates the task only when the
    // user confirms.
    CheckboxDialog dialog = new CheckboxDialog(RebaseTexts.rebaseName(), question, title, buttonLabel, false, null, parent);
    dialog.show(new RebaseInProgressConfirmHandler(this, repository));
  }

  @Nullable
  protected EdtResult getUiTask(GitRepoSnapshot repository) {
    return null;
  }

  @NotNull
  protected abstract AbstractRebaseAction createTask(GitRepoSnapshot repository);
}
