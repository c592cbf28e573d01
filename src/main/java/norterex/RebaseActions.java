/*
 * Static entry points for starting rebases from the UI. checkRebasable checks a source and target
 * pair and returns a message or null. Every path that starts a rebase first calls
 * OperationPrecheck.isBlocked and stops when it reports a block. Each path then either queues a
 * rebase command on the view's task queue or, through confirmAndRebase, shows a two-button dialog
 * whose RebaseToCommitTask queues a plain or interactive rebase. The other helpers build dialog
 * and output texts and decide whether a branch selection offers a rebase.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RebaseActions {
  /**
   * Returns null when the rebase may go ahead, otherwise a message for the user. The commits are
   * gathered by the reachability walk between the resolved source and target. Any commit with more
   * than one parent refuses the rebase.
   */
  @Nullable
  public static String checkRebasable(@NotNull BranchName source,
                                      @NotNull BranchName target,
                                      @NotNull ClientEnvironment repo,
                                      @Nullable HasChanges changes,
                                      @NotNull CancelToken cancel) {
    GitRepositoryHandle gitRepo = repo.getGitRepo();
    CommitReachability2 reachability = CommitReachability2.create(gitRepo);

    List<TextSource2> commits = new ArrayList<>();
    reachability.addFrom(gitRepo.resolve(source));
    reachability.addTo(gitRepo.resolve(target));
    reachability.collectCommitsAll(commits, null, null, cancel);

    // Merge commits can't be rebased
    for (TextSource2 commit : commits) {
      if (gitRepo.getCommitInfo(commit).getParents().size() > 1) {
        return "'" + source.getTitle() + "' contains a merge commit which can't be rebased.";
      }
    }

    // The tracking check only runs when settings are supplied that forbid modifying pushed history.
    if (changes != null && !changes.isAllowModificationOfPushedHistory()) {
      RemoteInfo info = RemoteInfo.fromHandle(gitRepo, repo.getCredentialsProvider());
      TrackingConfig trackingData = info.findTrackingTarget(source);
      // With no tracking config, or one without a target ref, the pushed-history check is skipped
      // and the method falls through to null.
      BranchName targetRef = trackingData != null ? trackingData.getTargetRef() : null;
      if (targetRef != null) {
        // When isAncestor(targetRef, target) holds, the rebase is allowed at once.
        if (CommitReachability2.isAncestor(targetRef, target, gitRepo, cancel)) {
          return null;
        }
        // Only when neither ordering of isAncestor holds is the rebase refused. If
        // isAncestor(target, targetRef) holds, the method falls through to null.
        if (!CommitReachability2.isAncestor(target, targetRef, gitRepo, cancel)) {
          return "'" + source.getTitle() + "' is tracking a remote branch.\nAfter rebasing, commits would need to be force-pushed.\n" +
            "If you actually want to do that, select the option " +
            "'" + PushTexts.allowModifyingPushedLabel() + "' in the Preferences.";
        }
      }
    }
    return null;
  }

  public static void rebaseJob(@NotNull RefItem refItem,
                               @NotNull GitRepoSnapshot repo,
                               @NotNull RangeLookup repository,
                               @NotNull PageSource options,
                               @NotNull BranchCallback context,
                               @NotNull ViewActionContext settings,
                               @Nullable OutputPatterns outputPatterns) {
    // A tracking ref is rebased onto the branch it tracks. A tracking ref with no tracked branch
    // does nothing and shows no message.
    BranchName branch = refItem.getBranch();
    if (refItem.isTracking()) {
      BranchName trackedBranch = refItem.getTrackedBranch();
      if (trackedBranch == null) {
        return;
      }
      branch = trackedBranch;
    }
    confirmAndRebase(branch, repo, repository, options, context, settings, outputPatterns);
  }

  public static void rebaseCommit(@NotNull TextSource2 commit,
                                  @NotNull GitRepoSnapshot repo,
                                  @NotNull RangeLookup repository,
                                  @NotNull PageSource options,
                                  @NotNull BranchCallback context,
                                  @NotNull ViewActionContext settings,
                                  @Nullable OutputPatterns outputPatterns) {
    // The commit is wrapped in a LabeledValue so it fits confirmAndRebase's Pathed target, which
    // shares the confirmation path with branch targets.
    confirmAndRebase(new LabeledValue(Assertions.checkNotNull(commit)), repo, repository, options, context, settings, outputPatterns);
  }

  public static void runRebaseCommit(TextSource2 commit,
                                     GitRepoSnapshot repo,
                                     BranchCallback dialog,
                                     ViewActionContext context,
                                     RangeLookup repository,
                                     PageSource options,
                                     @Nullable OutputPatterns outputPatterns) {
    // A true result from isBlocked means the operation is blocked.
    if (OperationPrecheck.isBlocked(repo, RebaseTexts.rebaseName(), true, true, dialog, context)) {
      return;
    }
    // No confirmation dialog here: the interactive rebase command is built directly for the given
    // commit.
    CommandSource command = AbstractRebaseCommand.createCommand(repo, commit, dialog, repository, options, context.getDialogParent());
    BaseOutputSource source = new BaseOutputSource("Rebase Interactive");
    // The source returned by setResultHandler is the one queued. outputPatterns may be null.
    context.getTaskQueue().execute(command, source.setResultHandler(outputPatterns));
  }

  public static void rebaseOntoCommit(TextSource2 target, boolean isDirty,
                                      GitRepoSnapshot commit,
                                      BranchCallback locks,
                                      ViewActionContext context) {
    if (OperationPrecheck.isBlocked(commit, RebaseTexts.modifyOrSplitName(), true, true, locks, context)) {
      return;
    }
    // isDirty is forwarded to createPreserving. Unlike the other queued rebases, no result handler
    // is attached.
    CommandSource operation = AbstractRebaseCommand.createPreserving(commit, target, isDirty, locks);
    BaseOutputSource outputSource = new BaseOutputSource(RebaseTexts.modifyOrSplitName());
    context.getTaskQueue().execute(operation, outputSource);
  }

  /**
   * Builds the output title. A branch titled main gives "Rebase HEAD (main) to", while a null
   * branch or one titled HEAD gives "Rebase HEAD to".
   */
  public static String describeRebaseHead(@Nullable BranchName branch) {
    StringBuilder builder = new StringBuilder();
    builder.append("Rebase HEAD");
    if (branch != null) {
      String head = branch.getTitle();
      if (!"HEAD".equals(head)) {
        builder.append(" (");
        builder.append(head);
        builder.append(')');
      }
    }
    builder.append(" to");
    return builder.toString();
  }

  /**
   * With no first branch the result is false. A non-tracking branch always qualifies. A tracking
   * branch qualifies only with a tracked branch and a known behind count above zero: a count of 3
   * gives true, while 0 or null gives false.
   */
  public static boolean isRebaseCandidate(BranchSelectionState selection) {
    RefItem item = selection.firstBranch();
    if (item == null) {
      return false;
    }
    if (!item.isTracking()) {
      return true;
    }
    BranchName tracked = item.getTrackedBranch();
    Integer behind = item.getBehindCount();
    return tracked != null && behind != null && behind > 0;
  }

  /**
   * False when there are no branches. Otherwise true, unless a first branch, a repo and a git-flow
   * config are all present and the config classes that branch as a feature branch. If hasBranches
   * is true but firstBranch is null, it still returns true.
   */
  public static boolean isRebaseNeeded(BranchSelectionState selection, @Nullable GitRepoSnapshot repo) {
    if (!selection.hasBranches()) {
      return false;
    }
    RefItem ref = selection.firstBranch();
    if (ref != null) {
      if (repo == null) {
        return true;
      }
      GitFlowConfig gitFlow = repo.getSubmodules();
      if (gitFlow == null) {
        return true;
      }
      return !gitFlow.isFeatureBranch(ref.getBranch());
    }
    return true;
  }

  private static void confirmAndRebase(@NotNull Pathed target,
                                       @NotNull GitRepoSnapshot commit,
                                       @NotNull RangeLookup repository,
                                       @NotNull PageSource options,
                                       @NotNull BranchCallback context,
                                       @NotNull ViewActionContext settings,
                                       @Nullable OutputPatterns outputPatterns) {
    // The block check runs before the dialog, so a blocked repository never shows the
    // confirmation.
    if (OperationPrecheck.isBlocked(commit, RebaseTexts.rebaseName(), true, true, context, settings)) {
      return;
    }
    DialogParent dialogParent = settings.getDialogParent();
    // The dialog texts name the repository's current link branch. The primary button gives a plain
    // rebase and the secondary an interactive one, both through RebaseToCommitTask.
    TwoButtonDialog dialog = new TwoButtonDialog("Rebase HEAD to Selected Commit", buildConfirmMessage(commit.getLink(), target),
      buildConfirmDetails(commit.getLink(), target), "Rebase HEAD to", "Rebase Interactively",
      true, false, dialogParent);
    dialog.show(new RebaseToCommitTask(target, commit, context, dialogParent, settings, outputPatterns, repository, options));
  }

  /**
   * A link titled feature and a BranchName target titled main give "Do you want to rebase
   * 'feature' to 'main'?". A null link and a non-branch target give "Do you want to rebase HEAD
   * onto the selected commit?".
   */
  private static String buildConfirmMessage(@Nullable BranchName branch, @NotNull Pathed target) {
    StringBuilder builder = new StringBuilder();
    builder.append("Do you want to rebase ");
    if (branch != null) {
      builder.append("'");
      builder.append(branch.getTitle());
      builder.append('\'');
    }
    else {
      builder.append("HEAD");
    }
    if (target instanceof BranchName) {
      builder.append(" to '" + ((BranchName)target).getTitle() + "'");
    }
    else {
      builder.append(" onto the selected commit");
    }
    builder.append("?");
    return builder.toString();
  }

  /**
   * Uses the same branching as buildConfirmMessage. For example, link feature and target main give
   * "This will apply all commits from the working tree branch 'feature' (HEAD) to 'main'.".
   */
  private static String buildConfirmDetails(@Nullable BranchName branch, @NotNull Pathed target) {
    StringBuilder builder = new StringBuilder();
    builder.append("This will apply ");
    builder.append("all commits from the ");
    if (branch != null) {
      builder.append("working tree branch '");
      builder.append(branch.getTitle());
      builder.append("' (HEAD)");
    }
    else {
      builder.append("HEAD");
    }
    if (target instanceof BranchName) {
      builder.append(" to '" + ((BranchName)target).getTitle() + "'");
    }
    else {
      builder.append(" onto the selected commit");
    }
    builder.append(".");
    return builder.toString();
  }
}
