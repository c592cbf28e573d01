/*
 * Runs a subclass operation and, if the first try fails without changing the working tree, retries
 * it around an automatic stash. execute runs performOperation in the first of two progress steps.
 * On failure it compares modified paths from before and after the try. It then gives up if the
 * repository is merging, rebasing or cherry-picking, or if there is nothing to stash. Otherwise it
 * asks the user, or relies on the auto-stash setting, whether to stash, discard or cancel. After
 * stashing it retries in the second step and, when reapplyStash is set, applies and drops the
 * stash again if the tree is clean.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class AutoStashOperation {
private static final Logger2 log = LoggerFactory.getLogger("norterex.command.stash");

  final String name;
  final String question;
  final String description;

  private final ClientEnvironment repository;
  private final CommandListener revision;
  final boolean allowAutoStash;
  final boolean askBeforeStash;
  /**
   * When false, the automatic stash stays on the stash list after the retry.
   */
  private final boolean reapplyStash;
  /**
   * Chooses the submodule mode for the has-changes check: DIRTY when true, ALL otherwise.
   */
  private final boolean dirtyOnly;
  private final ProgressMonitor progress;
  private final StashSettingsProvider operationContext;
  final DialogParent context;

  /**
   * Performs the actual operation.
   *
   * @param stashed {@code true} to proceed although the local changes
   *                have not been stashed
   * @param repo  the repository object
   * @param revision the command listener
   * @param progress the progress monitor
   * @throws NorteRexException if an error occurred
   */
  protected abstract void performOperation(boolean stashed,
      @NotNull ClientEnvironment repo,
      CommandListener revision,
      ProgressMonitor progress) throws NorteRexException;

  /**
   * Initialize AutoStashOperation.
   *
   * @param name                  the name of the operation for displaying
   * @param repository            the repository environment
   * @param revision        the command listener
   * @param allowAutoStash        whether proceeding without stashing is allowed
   * @param progress              the progress monitor
   * @param operationContext            provides the stash settings
   */
  protected AutoStashOperation(
      @NotNull String name,
      @NotNull ClientEnvironment repository,
      @NotNull CommandListener revision,
      boolean allowAutoStash,
      boolean dirtyOnly,
      @NotNull ProgressMonitor progress,
      @NotNull StashSettingsProvider operationContext,
      @NotNull DialogParent context) {
    // A shorter form that builds the question and description from name, and always sets
    // askBeforeStash and reapplyStash.
    this(name, "Do you want to save local changes to a stash and retry " + name + "?",
         name + " may require a clean working tree to complete successfully. " +
             "After the " + name + " succeeded, the stashed local changes will be automatically reapplied.",
         repository, revision, allowAutoStash, true, true, dirtyOnly,
         progress, operationContext, context);
  }

  protected AutoStashOperation(
      @NotNull String name,
      @NotNull String question,
      @NotNull String description,
      @NotNull ClientEnvironment repository,
      @NotNull CommandListener revision,
      boolean allowAutoStash,
      boolean askBeforeStash,
      boolean reapplyStash,
      boolean dirtyOnly,
      @NotNull ProgressMonitor progress,
      @NotNull StashSettingsProvider operationContext,
      @NotNull DialogParent context) {
    this.name = name;
    this.question = question;
    this.description = description;
    this.repository = repository;
    this.revision = revision;
    this.allowAutoStash = allowAutoStash;
    this.askBeforeStash = askBeforeStash;
    this.reapplyStash = reapplyStash;
    this.dirtyOnly = dirtyOnly;
    this.progress = progress;
    this.operationContext = operationContext;
    this.context = context;
  }

  /**
   * Executes this operation.
   *
   * @throws NorteRexException if an error occurred
   */
  public final void execute() throws NorteRexException {
    AutoStashSettings stashContext = operationContext.getSettings();
    // Snapshot of modified paths taken before the first try; it is compared after a failure.
    Set startSet = listChanges(true, SubmoduleIgnoreMode.DIRTY, repository);

    // the progress is divided into two steps
    int max = 2;

    try {
      // The first try covers step 0 of 2; each retry path uses step 1.
      performOperation(false, repository, revision, RangedProgressMonitor.subRangeStarted(progress, 0, max));
      return;
    } catch (NorteRexException e) {
      Set endSet = listChanges(true, SubmoduleIgnoreMode.DIRTY, repository);
      // A failure that changed the modified-path set is rethrown unchanged; only failures that
      // left the tree as it was go on.
      if (!startSet.equals(endSet)) {
        throw e;
      }

      // untracked is true when the ALL-mode listing differs from the DIRTY-mode one; for example,
      // DIRTY gives {a} and ALL gives {a, sub}.
      boolean untracked = !endSet.equals(listChanges(true, SubmoduleIgnoreMode.ALL, repository));
      SubmoduleIgnoreMode ignoreMode = dirtyOnly ? SubmoduleIgnoreMode.DIRTY : SubmoduleIgnoreMode.ALL;
      // There are changes if there is any dirty path, any path from the unfiltered listing in the
      // chosen mode, or any name from getUntrackedFilesCommand.
      boolean hasChanges = listChanges(true, SubmoduleIgnoreMode.DIRTY, repository).size() > 0
          || listChanges(false, ignoreMode, repository).size() > 0
          || repository.getUntrackedFilesCommand().listUntrackedFiles().size() > 0;
      boolean isRepositoryInProgress = repository.getGitRepo().isMerging() || repository.getGitRepo().isRebasing() || repository.getGitRepo().isCherryPicking();

      // Nothing to stash, or a merge, rebase or cherry-pick in progress, ends here with the
      // original error.
      if (!hasChanges || isRepositoryInProgress) {
        throw e;
      }

      // On this path no stash is made: the user must confirm and allowAutoStash must be set before
      // the rerun with stashed=true.
      if (untracked) {
        String question = "Do you want to proceed without stashing changes?";
        String description = "Auto-stashing changes is not possible due to technical reasons. Changes will be discarded!";
        if (!Dialogs.confirm(name, question, description, "Proceed", true, context)) {
          throw new OperationCancelledException();
        }
        if (!allowAutoStash) {
          throw new NorteRexException(
              "Auto-stashing changes is not possible due to technical reasons.",
              "Please clean up local changes manually, then invoke the operation again.");
        }
        performOperation(true, repository, revision, RangedProgressMonitor.subRangeStarted(progress, 1, max));
        return;
      }

      // The prompt is skipped only when askBeforeStash is set and the stored setting already says
      // to stash automatically.
      if (!askBeforeStash || !stashContext.getStashAutomatically()) {
        AutoStashPromptHandler dialogTask = new AutoStashPromptHandler(this, stashContext);
        int option = dialogTask.getOption();
        // -1 is the id StashDialogOwner gives its Cancel button and 4 is its Discard button, which
        // reruns with no stash; any other option falls through to stashing.
        if (option == -1) {
          throw new OperationCancelledException();
        }
        if (option == 4) {
          performOperation(true, repository, revision, RangedProgressMonitor.subRangeStarted(progress, 1, max));
          return;
        }
      }

      boolean includeUntracked = operationContext.getSettings().getIncludeUntrackedFiles();
      // The message joins the secondary app path and the operation name; a null result skips the
      // reapply below.
      StashEntry2 stash = repository.getGitStashCommand().save(false, includeUntracked, AppLocations.getSecondaryPath() + ": automatic stash on " + name + ".", revision);
      try {
        performOperation(false, repository, revision, RangedProgressMonitor.subRangeStarted(progress, 1, max));
      } finally {
        // This runs in finally, so the stash is handled whether the retry succeeds or throws, and
        // the retry's exception still propagates afterwards.
        if (reapplyStash && stash != null) {
          // The stash is reapplied with index restore and drop only on a tree with no dirty paths;
          // otherwise the user is told to apply the latest stash by hand.
          if (repository.getGitStatusCommand().isWorkTreeClean(SubmoduleIgnoreMode.DIRTY)) {
            log.info("  ... rebuilding local changes from stash " + stash.getRefName());
            repository.getGitStashCommand().apply(stash.getCommitId(), true, true, revision);
          } else {
            log.warn("  ... can't rebuild local changes from stash " + stash.getRefName() + " due to dirty working tree.");
            Dialogs.showErrorSync(name,
                              "Your local changes have been stashed away, but could not be reapplied.",
                              "Once you have concluded the " + name + ", you should manually apply the latest stash to get your local changes back into the working tree.",
                              false, context);
          }
        }
      }
    }

  }

  /**
   * Returns an empty set when HEAD does not resolve; copying into a HashSet lets equals compare
   * listings regardless of order.
   */
  private Set listChanges(boolean filterUntracked, SubmoduleIgnoreMode ignoreMode, ClientEnvironment geometry) {
    GitStatusCommand status = geometry.getGitStatusCommand();
    GitRepositoryHandle gitRepo = geometry.getGitRepo();
    return gitRepo.resolveHead() != null ? new HashSet(status.getModifiedPaths(filterUntracked, ignoreMode)) : new HashSet();
  }
}
