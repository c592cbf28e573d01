/*
 * Repository task that starts a reset to a single selected commit. It applies only when the view
 * model has one selected repository and one commit entry. Performing it rechecks the repository
 * and head, reads the commit entry again and passes its ref to StartResetTask.startReset, which
 * opens the options dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ResolveRevisionTask extends AbstractRepoTask {
  private final Settings listener;
  private final StashSettingsProvider callback;
  private final BranchCallback strategy;

  public ResolveRevisionTask(StashViewModel node, Settings listener, StashSettingsProvider callback,
                             ViewActionContext context, @NotNull BranchCallback strategy) {
    super(node, context);

    this.listener = listener;
    this.callback = callback;
    this.strategy = strategy;
    // Placed after the field assignments, so every field is set when register runs.
    register();
  }

  protected boolean isReady(@NotNull StashViewModel actionRequest) {
    RepoScanner2 repoScanner = actionRequest.getSingleSelection();
    if (repoScanner == null) {
      return false;
    }

    CommitEntry commitRef = actionRequest.getExtraState().getSingleCommitEntry();
    return commitRef != null;
  }

  protected void processRevision(@NotNull StashViewModel actionRequest) {
    RepoScanner2 scanner = Assertions.checkNotNull(actionRequest.getSingleSelection());
    DialogParent dialogParent = context.getDialogParent();
    if (!RepositoryAction.checkRepositoryAndHead(scanner, ResetText.getLabel(), dialogParent)) {
      return;
    }

    CommitEntry commitRef = actionRequest.getExtraState().getSingleCommitEntry();
    // The entry is read again instead of reusing the isReady result; null ends the call without a
    // message.
    if (commitRef == null) {
      return;
    }

    StartResetTask.startReset(scanner, commitRef.getCommitRef(), listener, callback, strategy, context);
  }

  @Override
  protected boolean isApplicableTo(@NotNull StashViewModel node) {
    return isReady(node);
  }

  @Override
  protected void performOn(@NotNull StashViewModel context) {
    processRevision(context);
  }
}
