/*
 * Runs the commit command for a repository view: it sets visibility, enablement and the
 * rebase-specific label, then sends each commit through a chain of checks before any commit dialog
 * opens. execute chooses one of three sources: the single selected repository item, the selected
 * files, or the root of the current head. confirmAndCommit then runs the rebase check, the
 * detached-HEAD prompt, merge handling, the Git-Flow master prompt and cherry-pick/revert
 * handling, each step either stopping or calling the next through a Runnable. Status gathering is
 * queued on the context's task queue. createCommitAction builds the dialogs and collects message
 * suggestions and push settings, and callback classes in the package call back into the
 * package-visible members.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.miratra.q.core.prop.BooleanProperty;
import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitCommitAction extends RepositoryAction {
  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.commit");

  /**
   * Shared by all instances and read on each checkUserConfig call, so a changed value applies
   * without restart.
   */
  private static final BooleanProperty userNameCheckProperty = new CheckUserNameAndEmailProperty();

  /**
   * Index states that count as staged changes, used both by canExecute and by the filter from
   * refresh.
   */
  private static final Set stagedStates = IndexStatusType.setOf(
          IndexStatusType.REMOVED,
          IndexStatusType.ADDED,
          IndexStatusType.MODIFIED
  );

  /**
   * Working-tree states that count as local changes, including untracked files.
   */
  private static final Set modifiedStates = FileStatusType.setOf(
          FileStatusType.MODIFIED,
          FileStatusType.REMOVED,
          FileStatusType.MISSING,
          FileStatusType.UNTRACKED
  );
  /**
   * Submodule statuses that also make a selection committable in canExecute.
   */
  private static final Set untrackedKinds = SubmoduleStatusType.setOf(
          new SubmoduleStatusType[]{
                  SubmoduleStatusType.COMMIT_CHANGED,
                  SubmoduleStatusType.CONTENT_CHANGED
          }
  );

  final RepositoryActionContext repositoryContext;
  private final PageSource commitSettings;
  private final FileCompareActions indexAccess;

  /**
   * Message history handed to every commit dialog this action creates.
   */
  final CommitMessageHistory messageHolder;
  /**
   * Passed on to the rebase continue and skip steps.
   */
  final BranchCallback rebaseState;

  private final SuppressionStore windowContext;

  /**
   * Handed to the queued commit operations that take it.
   */
  final Runnable onCommitted;

  /**
   * Creates a status filter over the same three state sets that canExecute uses to decide
   * enablement.
   */
  public static FileStatusFilter refresh() {
    return new SetSelectionFilter(
            stagedStates,
            modifiedStates,
            untrackedKinds,
            false, false
    );
  }

  @NotNull
  public static BlockSplit findBugtraqInfo(@Nullable AppRegistry appRegistry) {
    // With no registry there is nothing to parse, so both parts are null.
    if (appRegistry == null) {
      final BlockSplit blockSplit = new BlockSplit(null, null);
      return blockSplit;
    }

    String firstMessage = null;

    // Returns the first log whose bugtraq URL yields a non-null first part; meanwhile it keeps the
    // first non-null second part, e.g. logs yielding (null, "a") and (null, "b") with no first
    // part give (null, "a").
    for (Log log : appRegistry.getLogs()) {
      final BlockSplit result = BugtraqUrl.parseFromBugtraqUrl(log.getUrl(), log.getPattern());

      if (result.getFirst() != null) {
        return result;
      }

      if (result.getSecond() != null && firstMessage == null) {
        firstMessage = (String) result.getSecond();
      }
    }

    final BlockSplit blockSplit = new BlockSplit(null, firstMessage);
    return blockSplit;
  }

  /**
   * Checks the name before the email: a missing name shows an error whose callback gets only
   * handler, a missing email shows a dialog whose callback gets both handler and isOk, and with
   * both set isOk runs at once.
   */
  public static void checkUserConfig(final NorteRexConfig config, final DialogParent parent,
                                     final Runnable handler, final Runnable isOk) {
    if (!userNameCheckProperty.getValue()) {
      isOk.run();
      return;
    }

    final String openRepoButton = "Open Repository Settings";

    if (config.getValue(ConfigKey.userName) == null) {
      new CheckboxDialog(
              IconLabel.ERROR,
              "Commit",
              "Can't commit because your name is not configured.",
              "You can configure the user name and email in the repository settings.",
              openRepoButton,
              DialogStrings.getCancel(),
              true,
              null,
              parent
      ).show(
              new OpenSettingsCallback(handler)
      );

      // Returning here means the email is not checked until a name is configured.
      return;
    }

    if (config.getValue(ConfigKey.userEmail) == null) {
      final TwoButtonDialog dialog = new TwoButtonDialog(
              "Commit",
              "Your email address is not configured.",
              "Git allows to commit without email address, but it is recommended. You can configure the email in the repository settings.",
              openRepoButton,
              "Continue Without Email-Address",
              true,
              false,
              parent
      );

      dialog.show(
              new ContinueWithoutEmailCallback(handler, isOk)
      );

      return;
    }

    isOk.run();
  }

  public GitCommitAction(
          RepositoryActionContext repositoryContext,
          @NotNull PageSource commitSettings,
          @NotNull FileCompareActions indexAccess,
          @NotNull ViewActionContext context,
          @NotNull CommitMessageHistory messageHolder,
          @NotNull BranchCallback rebaseState,
          @NotNull SuppressionStore windowContext,
          Runnable onCommitted
  ) {
    super(context);

    this.repositoryContext = repositoryContext;
    this.commitSettings = commitSettings;
    this.indexAccess = indexAccess;
    this.messageHolder = messageHolder;
    this.rebaseState = rebaseState;
    this.windowContext = windowContext;
    this.onCommitted = onCommitted;
  }

  @Override
  public void onShow(@NotNull RepoView view) {
    // Defaults to NORMAL when the view has no head, so the rebase label is not shown.
    GitRepositoryState state = GitRepositoryState.NORMAL;

    final GitRepoSnapshot head = view.getHead();
    if (head != null) {
      state = head.getLayout();
    }

    if (state == GitRepositoryState.REBASING) {
      update("Continue", "Continue the currently halted Rebase operation.", Icons.getRebaseContinue());
    } else {
      update((String) null, (String) null, (Image) null);
    }
  }

  @Override
  public boolean canExecute(@NotNull RepoView view) {
    // A selected repository item always enables the action without inspecting its changes.
    if (view.getStatus().getItem() != null) {
      return true;
    }

    final FileSelection files = view.getSelection();
    // With files selected, enabled only if at least one file is staged, locally changed or has a
    // submodule change; a selection of unchanged files disables it.
    if (files.size() > 0) {
      return
              files.hasAnyIndexStateIn(stagedStates) ||
                      files.hasAnyWorktreeStateIn(modifiedStates) ||
                      files.hasPathsOf(untrackedKinds);
    }

    // Nothing selected: enabled whenever the view has a head, which execute then commits from its
    // root.
    return view.getHead() != null;
  }

  @Override
  public boolean isVisible(@NotNull RepoView view) {
    // Visible with any file selection or selected repository item, even where canExecute would
    // return false.
    if (view.getSelection().size() > 0) {
      return true;
    }

    return view.getStatus().getItem() != null;
  }

  @Override
  public void execute(@NotNull RepoView view) {
    final DialogParent parent = context.getDialogParent();

    final SelectionState status = view.getStatus();
    // A single selection takes precedence over the file selection; if it has no item, nothing is
    // committed.
    if (status.isSingle()) {
      final RepoItem item = status.getItem();

      if (item == null) {
        return;
      }

      commitRepository(item.getPath(), parent);
      return;
    }

    final FileSelection files = view.getSelection();
    if (files.size() > 0) {
      // The state checks run on the getCommit values of the selected items, while the commit
      // itself uses the file selection.
      confirmAndCommit(
              null,
              collectSelectedFiles(view),
              parent,
              () -> commitFiles(files, parent)
      );
      return;
    }

    // Nothing selected: commit the whole working tree of the current head.
    commitRepository(createRepoSet(view.getCurrentHead()), parent);
  }

  @Override
  public boolean isToggle() {
    return true;
  }

  /**
   * Makes the repository root the commit source, so the whole working tree is covered.
   */
  KeyedSource createRepoSet(final GitRepoSnapshot repository) {
    return new SourceRef(repository, UnixPath.ROOT);
  }

  private void commitRepository(final KeyedSource source, final DialogParent parent) {
    // The set holds only this source's repository, so every state check looks at one repository.
    confirmAndCommit(
            source,
            Collections.singleton(source.getSource()),
            parent,
            () -> startCommit(source, parent)
    );
  }

  private void startCommit(final KeyedSource source, final DialogParent parent) {
    // Status collection for the source becomes the queue's runner instead of opening a dialog
    // here.
    context.getTaskQueue().setRunner(
            new CommitCollectOperation(this, source, onCommitted, repositoryContext.getTrackingSettings(), source, parent)
    );
  }

  private void commitFiles(final FileSelection files, final DialogParent parent) {
    // Groups the files by repository; a repository is known only when all files belong to one,
    // otherwise it is null.
    final Set repositories = SourceRef.collectSources(files.getAllFiles());

    final GitRepoSnapshot repository = repositories.size() == 1
            ? (GitRepoSnapshot) repositories.iterator().next()
            : null;

    final ChangeFilter tracker = new ChangeFilter(this);
    // Building the status also lets the ChangeFilter record whether any selected file is marked
    // for removal.
    final StatusResult2 status = StatusResult2.fromStatus(files, tracker);

    // With no removed files the selection can be committed as it is.
    if (!tracker.sawRemoved) {
      commitIndex(status, repository, parent);
      return;
    }

    final String title = CommitTexts.getLabel();
    final MessageDialog dialog = MessageDialog.showWarning(
            title,
            "Local existing files marked for removal have to be committed as staged changes from the working tree root.",
            "Git does not allow to commit them individually.",
            false,
            parent
    );

    // GcOptionHandler receives the tracker and status and decides how to continue after the
    // warning.
    dialog.show(
            new GcOptionHandler(this, tracker, status, repository, parent)
    );
  }

  void commitIndex(final StatusResult2 status,
                           @Nullable final GitRepoSnapshot repository,
                           final DialogParent parent) {
    // Files from several repositories: the dialog opens at once with an empty full status and a
    // fresh AmendChecker; with one repository GcPullOperation is queued first.
    if (repository == null) {
      doCommit(
              null,
              status,
              StatusResult2.EMPTY,
              false,
              null,
              null,
              null,
              new AmendChecker(),
              parent
      );
    } else {
      context.getTaskQueue().setRunner(
              new GcPullOperation(this, repository,
                      repositoryContext.getTrackingSettings(), repository, status
              )
      );
    }
  }

  /**
   * Order of checks: rebasing is handled first, otherwise the detached-HEAD prompt; after that
   * merging takes over completely, else come the Git-Flow master prompt, cherry-pick, revert, and
   * only when none applies onConfirmed, so a merge never reaches the master prompt.
   */
  private void confirmAndCommit(
          @Nullable final KeyedSource source,
          final Set repositories,
          final DialogParent parent,
          final Runnable onConfirmed
  ) {
    // Built first so that both the rebase path and the detached-HEAD path lead into the same
    // chain.
    final Runnable onMergingContinue = () -> {
      if (hasState(repositories, GitRepositoryState.MERGING)) {
        commitInState(GitRepositoryState.MERGING, repositories, source, parent);
        return;
      }

      confirmMasterCommit(
              repositories,
              parent,
              () -> {
                if (hasState(repositories, GitRepositoryState.CHERRY_PICKING)) {
                  commitInState(GitRepositoryState.CHERRY_PICKING, repositories, source, parent);
                  return;
                }

                if (hasState(repositories, GitRepositoryState.REVERTING)) {
                  commitInState(GitRepositoryState.REVERTING, repositories, source, parent);
                  return;
                }

                onConfirmed.run();
              }
      );
    };

    // If any repository is rebasing, the detached-HEAD prompt is skipped; handleRebasing may still
    // run onMergingContinue later.
    if (hasState(repositories, GitRepositoryState.REBASING)) {
      handleRebasing(repositories, parent, onMergingContinue);
      return;
    }

    confirmDetachedHead(
            repositories,
            parent,
            onMergingContinue
    );
  }

  private void confirmMasterCommit(
          final Set repositories,
          final DialogParent parent,
          final Runnable runnable
  ) {
    // Prompts for the first repository that has a Git-Flow config and for which isOffBranch is
    // false; repositories after it are not checked, and the continuation is left to the dialog
    // callback.
    for (GitRepoSnapshot repository : (Set<GitRepoSnapshot>) repositories) {
      final GitFlowConfig gitFlowConfig = repository.getSubmodules();
      if (gitFlowConfig == null || GitFlowConfig.isOffBranch(repository)) {
        continue;
      }

      new CheckboxDialog(
              CommitTexts.getLabel(),
              "Do you want to commit directly to '" + gitFlowConfig.getMasterBranch() + "'?",
              "You have Git-Flow configured and committing to the Git-Flow master branch "
                      + "should not happen directly but only with the help of the Git-Flow commands and merging."
                      + "\n\nIf in doubt, please contact your administrator.",
              "Commit Anyway",
              true,
              null,
              parent
      ).show(
              new GcRunnableTask(this, runnable)
      );

      return;
    }

    // No repository needed the prompt, so the chain continues at once.
    runnable.run();
  }

  final void doCommit(@Nullable final GitRepoSnapshot repository,
                      StatusResult2 staged,
                      final StatusResult2 all,
                      final boolean includeAll,
                      @Nullable final String notice,
                      @Nullable final String template,
                      @Nullable final AppRegistry appRegistry,
                      @NotNull final AmendChecker amendChecker,
                      final DialogParent parent) {
    // An empty staged status ends here with a warning and no dialog.
    if (staged.isEmpty()) {
      Dialogs.showWarningAsync(
              CommitTexts.getLabel(),
              "There is nothing to commit.",
              "Neither staged files nor locally changed files were found.",
              false,
              parent
      );

      return;
    }

    // If filtering keeps nothing and both statuses cover the same repositories, staged is replaced
    // by EMPTY before the dialog is built.
    if (StatusResult2.filter(staged, true, true).isEmpty() && sameRepositories(all, staged)) {
      staged = StatusResult2.EMPTY;
    }

    // signOff is true here, so with mergeCommit false the dialog gets bypassHookCheck true.
    final CommitDialog2 dialog = createCommitAction(
            all,
            staged,
            includeAll,
            false,
            messageHolder,
            repository,
            true,
            template,
            appRegistry,
            notice,
            amendChecker,
            parent
    );

    dialog.show(
            new GcCommitTask(this, dialog, template, repository)
    );
  }

  private void commitInState(final GitRepositoryState state, final Set repositories,
                             @Nullable final KeyedSource source, final DialogParent parent) {
    final String stateLabel = state.getLabel();

    // Only one repository can be committed in such a state; the error returns without queuing
    // anything.
    if (repositories.size() != 1) {
      Dialogs.showErrorAsync(
              "Commit",
              "Can't commit to multiple repositories in '" + stateLabel + "' state.",
              "Please perform individual commits for repositories in '" + stateLabel + "' state.",
              false,
              parent
      );

      return;
    }

    final String notice;

    // The notice is left out when the repository root is selected; otherwise the user is told that all staged
    // changes were taken.
    if (source != null && source.getRepoPath().isRoot()) {
      notice = null;
    } else {
      notice = "All staged changes have been selected for commit, as this is necessary in '" + stateLabel + "' state.";
    }

    // Always commits from the repository root, whatever path was selected, since every staged
    // change must be taken.
    final KeyedSource repositorySource = createRepoSet(
            (GitRepoSnapshot) repositories.iterator().next()
    );

    // The state, the repository set and the notice travel with StatusTask to the later commit
    // step.
    this.context.getTaskQueue().setRunner(
            new StatusTask(
                    this,
                    repositorySource,
                    onCommitted,
                    repositoryContext.getTrackingSettings(),
                    state,
                    repositories,
                    notice,
                    parent
            )
    );
  }

  private void handleRebasing(final Set repositories, final DialogParent parent, final Runnable onCommit) {
    // Several rebasing repositories cannot be handled together, so this stops with an error.
    if (repositories.size() != 1) {
      Dialogs.showErrorAsync(
              CommitTexts.getLabel(),
              "Can't commit to repositories in 'rebasing' state.",
              "Please continue or abort the rebase.",
              false,
              parent
      );

      return;
    }

    final GitRepoSnapshot repository = (GitRepoSnapshot) repositories.iterator().next();

    // The runner first checks the index and returns a callback that shows the follow-up dialog.
    context.getTaskQueue().setRunner(
            (EnvironmentFactory factory, ProgressMonitor monitor, CancelToken cancelToken, DialogParent dialogParent) -> {
              boolean nothingToCommit;

              // try-with-resources closes the environment even if the status command throws.
              try (final ClientEnvironment environment = factory.createClientEnvironment(repository)) {
                // Asks whether the index is clean when submodule content changes are ignored, in
                // which case a commit would contain nothing.
                nothingToCommit = environment.getGitStatusCommand().isIndexClean(SubmoduleIgnoreMode.DIRTY);
              }

              if (nothingToCommit) {
                return (callbackParent) -> {
                  final RebaseState rebaseStatus = repository.getHooks();
                  // With no rebase state, or one that cannot continue, the only offer is to skip
                  // the current rebased commit.
                  final boolean canContinue = rebaseStatus != null && rebaseStatus.canContinue();
                  final CheckboxDialog dialog = canContinue ?
                          new CheckboxDialog(
                                  RebaseTexts.rebaseName(),
                                  "Do you want to continue the rebase?",
                                  "The repository is in 'rebasing' state, but there is nothing to commit, so you may just continue the Rebase",
                                  "Continue Rebase",
                                  false,
                                  null,
                                  dialogParent
                          )
                          : new CheckboxDialog(
                          RebaseTexts.rebaseName(),
                          "Do you want to skip this rebased commit?",
                          "The repository is in 'rebasing' state, but there is nothing to commit, so you may just skip this rebased commit.",
                          "Skip Commit",
                          false,
                          null,
                          callbackParent
                  );

                  // canContinue tells ContinueRebaseCallback whether confirming continues the
                  // rebase or skips the commit.
                  dialog.show(
                          new ContinueRebaseCallback(this, canContinue, repository, parent)
                  );
                };
              }

              // When createConflictGuard yields a result, it is returned in place of the
              // continue-or-commit dialog.
              final EdtResult result = GitRebaseContinueOperation.createConflictGuard(repository);
              if (result != null) {
                return result;
              }

              // The index has changes: offer to continue the rebase or create an extra commit, the
              // latter resuming the normal commit chain through onCommit.
              return (callbackParent) -> {
                final TwoButtonDialog dlg = new TwoButtonDialog(
                        RebaseTexts.rebaseName(),
                        "Do you want to continue the rebase or create an additional commit?",
                        "The repository is in 'rebasing' state. Instead of creating an additional commit as part of your rebased commits, you will usually just want continue the rebase.",
                        "Continue Rebase",
                        "Create Commit",
                        true,
                        false,
                        dialogParent
                );

                dlg.show(
                        new SkipRebasedCommitCallback(this, repository, parent, onCommit)
                );
              };
            }
    );
  }

  final void continueRebaseCommit(final GitRepoSnapshot repository, final DialogParent parent) {
    // Output is matched with the same merge patterns as the skip step in ContinueRebaseCallback.
    this.context.getTaskQueue().execute(
            new GitRebaseContinueOperation(repository, rebaseState, parent),
            new BaseOutputSource(RebaseTexts.rebaseName())
                    .setResultHandler(
                            OutputPatterns.forMerge("git.rebase", context.getSuppressionStore())
                    )
    );
  }

  private void confirmDetachedHead(final Set repositories, final DialogParent parent, final Runnable runnable) {
    boolean detached = false;
    for (GitRepoSnapshot repository : (Set<GitRepoSnapshot>) repositories) {
      // A repository counts as detached when it has source info but no link; one such repository
      // is enough to prompt.
      if (repository.getSourceInfo() != null && repository.getLink() == null) {
        detached = true;
        break;
      }
    }

    // No detached repository: continue without prompting.
    if (!detached) {
      runnable.run();
      return;
    }

    new CheckboxDialog(
            CommitTexts.getLabel(),
            "Do you want to commit to a detached HEAD?",
            "The repository HEAD currently does not point to branch, but directly refers to a commit (SHA). "
                    + "When committing, the newly created commit will only be reachable by its SHA and hence may get lost easily."
                    + "\n\nInstead of committing now, you should first create a branch for your current HEAD and commit afterwards.",
            "Commit Anyway",
            true,
            null,
            parent
    ).show(
            new DetachedHeadCallback(this, runnable)
    );
  }

  final void commitWithState(final GitRepositoryState state, final StatusResult2 status, final GitRepoSnapshot repository,
                             @Nullable final String template, @Nullable final AppRegistry appRegistry,
                             final CommitMessageHistory history, @Nullable final String notice,
                             final DialogParent parent) {
    // Only the staged part of the status is offered, matching the notice that all staged changes
    // are taken.
    final StatusResult2 staged = StatusResult2.stagedOnly(status);

    final AmendChecker amendChecker = new AmendChecker();
    // Records the state on the checker before createCommitAction passes it on to its selection
    // check and to the dialog.
    amendChecker.checkRepositoryState(state);

    // mergeCommit is true only for MERGING, and signOff is false here, so a commit in one of these
    // states never bypasses the hook check.
    final CommitDialog2 dialog = createCommitAction(
            staged,
            status,
            true,
            state == GitRepositoryState.MERGING,
            messageHolder,
            repository,
            false,
            template,
            appRegistry,
            notice,
            amendChecker,
            parent
    );

    dialog.show(
            new CommitRunner(this, dialog, template, repository, history, state, status)
    );
  }

  private CommitDialog2 createCommitAction(@NotNull final StatusResult2 staged,
                                           @NotNull final StatusResult2 all,
                                           final boolean includeAll,
                                           final boolean mergeCommit,
                                           @NotNull final CommitMessageHistory history,
                                           @Nullable final GitRepoSnapshot repository,
                                           final boolean signOff,
                                           @Nullable final String template,
                                           @Nullable final AppRegistry appRegistry,
                                           @Nullable final String notice,
                                           @NotNull final AmendChecker amendChecker,
                                           @NotNull final DialogParent parent) {
    // One repository across both statuses gives the changeset used for pending messages; several
    // give null.
    final RepositorySet repositories = collectRepositories(staged, all);
    final Changeset changeset = repositories.size() == 1
            ? (Changeset) repositories.iterator().next()
            : null;

    amendChecker.checkCommitSelection(changeset, repositories.size(), mergeCommit);

    final List<BlockSplit> notes = new ArrayList<>();
    // Pending messages are read only when exactly one repository is involved.
    final PendingMessage pendingMessage = changeset != null ? readMessage(changeset) : null;

    // Names where the chosen message came from for the log line below; stays "notes" if no other
    // source applies.
    String messageSource = "notes"; // used as message label

    // The initial message is the template, else the pending message, else the state message; e.g.
    // with no template, pending "WIP" and a merge message, "WIP" is used and both appear as notes.
    String message = template;
    if (message == null && pendingMessage != null) {
      message = pendingMessage.getMessage();
      if (message != null) {
        messageSource = "Pending Message";
        notes.add(new BlockSplit(messageSource, message));
      }
    }

    if (template != null) {
      notes.add(
              new BlockSplit("Template", template)
      );
    }

    // The state message is always added as a note, labelled for cherry-pick, revert or otherwise
    // merge.
    if (repository != null) {
      final String stateMessage = repository.getRefSet().getMessage();
      if (stateMessage != null) {
        final GitRepositoryState state = repository.getLayout();
        messageSource = state == GitRepositoryState.CHERRY_PICKING
                ? "Cherry-Picking Message"
                : (state == GitRepositoryState.REVERTING
                ? "Reverting Message"
                : "Merge Message");

        notes.add(
                new BlockSplit(messageSource, stateMessage)
        );

        if (message == null) {
          message = stateMessage;
        }
      }
    }

    history.setDefaultMessage(message);

    // Logs only when the history ends up holding a non-empty message.
    if (!TextUtils.isNullOrEmpty(history.getMessage())) {
      LOG.info("Commit message from " + messageSource);
    }

    // Each history entry becomes a note labelled by its cleaned text; entries whose cleaned label
    // is empty are left out.
    for (String historyMessage : history.getHistory()) {
      final String label = CommitMessageHistory.cleanMessage(historyMessage);

      if (label.length() > 0) {
        notes.add(
                new BlockSplit(label, historyMessage)
        );
      }
    }

    final CommitParams commitParams = createNotesInfo(repository);

    // Only non-merge commits with sign-off bypass the hook check.
    final boolean bypassHookCheck = !mergeCommit && signOff;
    return new CommitDialog2(
            staged,
            all,
            includeAll,
            mergeCommit,
            bypassHookCheck,
            notice,
            history,
            pendingMessage,
            template,
            notes,
            appRegistry,
            commitSettings,
            indexAccess,
            repository,
            commitParams,
            amendChecker,
            commitSettings.getCurrentHead(),
            context.getSettings(),
            windowContext,
            parent
    );
  }

  @Nullable
  private CommitParams createNotesInfo(@Nullable final GitRepoSnapshot repository) {
    if (repository == null) {
      return null;
    }

    final RemoteInfo remoteInfo = repository.getState();
    if (remoteInfo == null) {
      return null;
    }

    final BranchName branch = remoteInfo.getCurrentBranch();
    if (branch == null) {
      return null;
    }

    // A resolved push target wins, and its second part supplies the remote entry.
    final BlockSplit pushTarget = remoteInfo.resolvePush(branch, null, true, true);

    if (pushTarget != null) {
      final PushCollector collector = new PushCollector();
      collector.add(branch);

      // The controller always pushes HEAD of this one repository.
      final PushController pushController = PushController.create(
              Collections.singletonMap(
                      repository,
                      Collections.singletonList(
                              BranchName.head
                      )
              ),
              false,
              repositoryContext.getEnvironment(),
              repositoryContext.getConfigAccess(),
              repositoryContext.getTextSource()
      );

      return new CommitParams(
              (RemoteEntry2) pushTarget.getSecond(),
              collector,
              pushController
      );
    }

    // Falls back to the branch's tracking entry, but only when that entry has a target ref.
    final TrackingEntry tracking = remoteInfo.findTrackedBranch(branch);
    if (tracking != null) {
      final PushCollector collector = new PushCollector();
      if (tracking.getTargetRef() != null) {
        collector.add(branch);

        final PushController pushController = PushController.create(
                Collections.singletonMap(
                        repository,
                        Collections.singletonList(
                                BranchName.head
                        )
                ),
                false,
                repositoryContext.getEnvironment(),
                repositoryContext.getConfigAccess(),
                repositoryContext.getTextSource()
        );

        return new CommitParams(
                tracking.getRemoteEntry(),
                collector,
                pushController
        );
      }
    }

    // Neither a push target nor a tracked branch with a target ref, so no push settings.
    return null;
  }

  // drops the lines matching the matcher from the dialog's message, but only if the given text contains such a line
  static String filterMessageLines(@Nullable final String filter,
                                           @NotNull final CommitDialog2 dialog,
                                           @NotNull final ObjectMatcher matcher) {
    final String message = dialog.getCommitMessage();
    if (filter == null) {
      return message;
    }

    // Checks the filter text, not the message, for a matching line; e.g. if no filter line
    // matches, the message comes back unchanged even if it contains matching lines.
    boolean found = false;
    for (String line : (List<String>) TextUtils.splitLines(filter, false)) {
      if (matcher.matches(line)) {
        found = true;
        break;
      }
    }

    if (!found) {
      return message;
    }

    final StringBuilder builder = new StringBuilder();
    for (String line : (List<String>) TextUtils.splitLines(message, false)) {
      if (matcher.matches(line)) {
        continue;
      }

      // Kept lines are joined with "\n" and no trailing newline.
      if (builder.length() > 0) {
        builder.append("\n");
      }

      builder.append(line);
    }

    return builder.toString();
  }

  /**
   * Returns the stored pending message.
   */
  @NotNull
  private static PendingMessage readMessage(final Changeset changeset) {
    final RepositoryRoot repository = changeset.getRoot();

    PendingMessage message;
    try {
      // A load failure is not reported; the result of forRepository is used instead, so the return
      // value is never null.
      message = PendingMessage.load(repository);
    } catch (NorteRexException e) {
      final PendingMessage fallback = PendingMessage.forRepository(repository);
      return fallback;
    }

    return message;
  }

  private static RepositorySet collectRepositories(final StatusResult2 first, final StatusResult2 second) {
    final RepositorySet repositories = new RepositorySet();

    // Either status may be null; the repositories of both are merged into one set.
    if (first != null) {
      repositories.addAll(collectRepositoriesOf(first));
    }

    if (second != null) {
      repositories.addAll(collectRepositoriesOf(second));
    }

    return repositories;
  }

  @NotNull
  private static RepositorySet collectRepositoriesOf(final StatusResult2 status) {
    final RepositorySet repositories = new RepositorySet();

    // Each repository is added once, as its root path, however many of its files are selected.
    for (GitRepoSnapshot repo : (Set<GitRepoSnapshot>) SourceRef.collectKeys(status.getSelection().getPaths())) {
      repositories.add(new RepoPath(
              repo,
              UnixPath.ROOT
      ));
    }

    return repositories;
  }

  /**
   * True if any repository, not every one, is in the given state.
   */
  private static boolean hasState(final Set repositories, final GitRepositoryState state) {
    for (GitRepoSnapshot repository : (Set<GitRepoSnapshot>) repositories) {
      if (repository.getLayout() == state) {
        return true;
      }
    }
    return false;
  }

  private static boolean sameRepositories(final StatusResult2 first, final StatusResult2 second) {
    final RepositorySet firstRepositories = collectRepositoriesOf(first);
    final RepositorySet secondRepositories = collectRepositoriesOf(second);

    // Containment is checked both ways, so the sets must hold the same repositories regardless of
    // file counts.
    return firstRepositories.containsAll(secondRepositories) && secondRepositories.containsAll(firstRepositories);
  }

  private static Set collectSelectedFiles(final RepoView view) {
    final Set set = new HashSet();

    // Collects getCommit of the selected item, or of each selected file when there is no item; the
    // HashSet keeps each value once.
    final RepoItem item = view.getStatus().getItem();
    if (item != null) {
      set.add(item.getCommit());
    } else {
      for (ItemDetail detail : (Collection<ItemDetail>) view.getSelection().getItems()) {
        set.add(detail.getCommit());
      }
    }

    return set;
  }
}
