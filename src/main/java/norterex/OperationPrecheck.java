package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Checks whether a Git repository is in a state that lets an operation start. Each check that
 * fails shows its own message, and the first one stops the others.
 */
public final class OperationPrecheck {

  private OperationPrecheck() {
  }

  /**
   * Returns true when the operation must not start.
   *
   * @param operationName the name of the operation, used as the title of the messages
   * @param checkHead whether the repository must have commits and a valid HEAD
   * @param checkInProgress whether a rebase, cherry-pick or merge in progress blocks the operation
   */
  public static boolean isBlocked(@NotNull GitRepoSnapshot repo, @NotNull String operationName, boolean checkHead, boolean checkInProgress,
                                  @NotNull BranchCallback callback, @NotNull ViewActionContext context) {
    if (checkHead && !RepositoryAction.checkRepositoryAndHead(repo, operationName, context.getDialogParent())) {
      return true;
    }
    if (checkInProgress) {
      return RebaseToolbarAction.rebaseIfAllowed(repo, callback, context)
          || GitCherryPickAction.isCherryPickBlocked(repo, context)
          || MergeCheckAction.isMergeInProgress(repo, context);
    }
    return false;
  }
}
