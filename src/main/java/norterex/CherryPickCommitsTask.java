/*
 * Cherry-picks a list of commits into one repository as a task, optionally checking out a branch
 * first and optionally committing each pick. executeOn walks the commit IDs in order. Each pick is
 * either committed by git directly, or applied without committing: in that case cherryPickCommit
 * composes the message, loadSvnMessages adds SVN merge info, and the pick is then committed with
 * the original author. The pending message and pending cherry-pick state are loaded once, shared
 * across iterations, and cleared after each manual commit or empty pick. The first conflict ends
 * the loop and may return a one-time warning dialog.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CherryPickCommitsTask extends SingleRepositoryTask
{
  /**
   * Read once when the class loads. A null value means no custom prefix: origin lines then use the
   * standard cherry-pick wording, and, with commit set, git may commit each pick itself.
   */
  private static final String shaPrefix =  new CherryPickPropDesc().getValue();


  /**
   * Commits to pick, in list order; each element is cast to TextSource2 when iterated.
   */
  private final List commitIds;
  /**
   * When true, each pick is committed; when false, picks are applied but left uncommitted.
   */
  private final boolean commit;
  /**
   * Only affects the origin line when no custom SHA prefix is set, because the prefix line takes
   * precedence in cherryPickCommit.
   */
  private final boolean recordOrigin;
  @Nullable private final BranchName branchToCheckout;
  @Nullable private final StashSettingsProvider checkoutOptions;
  @NotNull private final BranchCallback options;
  @Nullable private final SuppressionStore warningAction;
  @Nullable private final DialogParent owner;


  public CherryPickCommitsTask(@NotNull RepositoryRoot repository,
      @NotNull List commitIds,
      boolean commit,
      boolean recordOrigin,
      @Nullable BranchName branchToCheckout,
      @Nullable StashSettingsProvider checkoutOptions,
      @NotNull BranchCallback options,
      @Nullable SuppressionStore warningAction,
      @Nullable DialogParent owner)
  {
    super(repository);

    // Checking out a branch needs its stash settings and a dialog owner, so both must be given
    // whenever a branch is.
    Assertions.check(branchToCheckout == null || (checkoutOptions != null && owner != null));


    this.commitIds = commitIds;
    this.commit = commit;
    this.recordOrigin = recordOrigin;
    this.branchToCheckout = branchToCheckout;
    this.checkoutOptions = checkoutOptions;
    this.options = options;
    this.warningAction = warningAction;
    this.owner = owner;
  }

  @Override
  @Nullable
  protected EdtResult executeOn(@NotNull Changeset changeset,
      @NotNull ClientEnvironment environment,
      @NotNull OutputLineSink outputSink,
      @NotNull PathChangeListener changeListener,
      @NotNull ProgressMonitor progressMonitor,
      @NotNull CancelToken cancelToken)
      throws NorteRexException
  {
    Log.info("Cherry-picking " + changeset + " " +
        "(commitIds=" + this.commitIds + ";commit=" + this.commit + ";" + "branchToCheckout=" + this.branchToCheckout + ")");
    // The checkout happens before the clean-tree check below, so that check applies to the
    // checked-out branch; checkout progress is not reported.
    if (this.branchToCheckout != null) {
      CheckoutOperation.checkout(this.branchToCheckout,
          false,
          null,
          false,
          changeset,
          environment,
          outputSink,
          changeListener,
          "Check Out",
          this.checkoutOptions,
          this.options,
          ProgressMonitor.NO_OP,
          cancelToken,
          this.owner);
    }

    GitRepositoryHandle repository = environment.getGitRepo();

    // Committing picks requires an unmodified index and working tree; the check runs before any
    // commit is picked.
    if (this.commit && TrackedFilesStatus.open(repository, CancelFlag.DUMMY).hasChanges()) {
      throw new NorteRexException("Can't cherry-pick & commit if index or working tree are modified.");
    }


    // Loaded once and reused for every commit; cherryPickCommit appends to it and the manual
    // commit below reads it.
    PendingMessage pendingMessage = PendingMessage.load(environment.getRepository());
    PendingCherryPickState pendingCherryPickState = PendingCherryPickState.forRepository(environment.getRepository());
    
    // ii counts processed commits for progress; it advances in the finally block, so skipped and
    // conflicting commits count too.
    int ii = 0;
    int nn = this.commitIds.size();
    
    // Git creates the commits itself unless SVN messages or a custom SHA prefix have to go into the message
    boolean commitNow = this.commit && !environment.getSvnRepository().hasRemotes() && CherryPickCommitsTask.shaPrefix == null;

    try {
      CommandListener commandListener = outputSink.getOutputMode();
      for (Iterator iterator = new ProgressIterator(this.commitIds, progressMonitor); iterator.hasNext(); ) {
        try {
          TextSource2 object = (TextSource2) iterator.next();
    
          // The parents, message and author of the picked commit all come from this info.
          GitCommitInfo containingBranches = repository.getCommitInfo(object);
    
          // Created before the pick and consumed by updateSubmodulesFor after it.
          SubmoduleUpdater submoduleUpdater = SubmoduleUpdater.create(changeset.getRoot(),
              false,
              null,
              ClientEnvironmentCache.forEnvironment(environment),
              this.options);
          try {
            // Without a direct commit, the message is prepared in the pending message before git
            // applies the changes.
            if (!commitNow) {
              cherryPickCommit(pendingMessage, object, containingBranches, recordOrigin);
            }
            // merge commits are picked relative to their first parent
            environment.getGitCherryPickCommand().cherryPick(object,
                (containingBranches.getParents().size() >= 2) ? Integer.valueOf(1) : null,
                commitNow,
                false,
                commitNow && recordOrigin,
                commandListener);

            CommitMessageFormatter.applyTo(repository);
          }
          catch (CommandException ex) {
            Log.error(ex.getMessage());
          }

          SubmoduleUpdater.updateSubmodulesFor(submoduleUpdater,
              null,
              true,
              SubmoduleRecursionMode.on,
              outputSink.getOutputMode(),
              changeListener,
              progressMonitor,
              cancelToken);
    
          // A conflict stops the whole task, and the remaining commits are not picked. The wording
          // depends on what is left: picking 3 commits and conflicting on the 2nd reports that not
          // all could be picked, while a conflict on the 3rd reports that cherry-picking failed.
          if (Assertions.checkNotNull(repository.getIndex(true)).getIndex().hasConflicts()) {
            String message = iterator.hasNext() ? "Not all selected commits could be cherry-picked because of conflicts."
                                                                 : "Cherry-picking failed because of conflicts.";
            outputSink.appendError(message);
    
            if (this.warningAction != null) {
              // The warning is shown through warningAction under its own key, so it can be
              // suppressed.
              return parent -> MessageDialog.showOnce(IconLabel.WARNING, "Cherry Pick", message, "You may need to resolve the conflicts before proceeding.", this.warningAction, "cherryPick.showConflictWarning", parent);
            }
    
            // Without a suppression store no dialog is returned; the error has already gone to the
            // output sink.
            return null;
          }
    
          if (!commitNow) {
            // SVN merge info is requested only for this one commit.
            loadSvnMessages(Collections.singletonList(object), environment, pendingCherryPickState);

            // A pick that changed nothing is skipped. Its pending message and state are discarded
            // so they do not carry over into the next commit.
            if (isNothingToCherryPick(environment, cancelToken)) {
              outputSink.appendOutput("There was nothing to cherry-pick.");
              pendingMessage.clear();
              pendingCherryPickState.clear();
              continue;
            }

            if (this.commit) {
              // When SVN info was stored, it is serialized together with the entered message;
              // otherwise the entered message is used as is.
              MaybeValue pendingCherryPickMessage = pendingCherryPickState.readPending();
              String enteredCommitMessage = pendingMessage.getMessage();

              StringBuilder finalCommitMessage = new StringBuilder();
              if (pendingCherryPickMessage != null) {
                finalCommitMessage.append(CommitInfoResolver.serializeInfo(pendingCherryPickMessage, enteredCommitMessage));
              }
              else if (enteredCommitMessage != null) {
                finalCommitMessage.append(enteredCommitMessage);
              }
              // Only a null entered message with nothing else gives the placeholder; an empty but
              // non-null one is committed as empty. The author of the picked commit is kept.
              environment.getGitCommitCommand().commit(enteredCommitMessage == null && finalCommitMessage.length() == 0 ? "<no message>" : finalCommitMessage.toString(), false, false, false, false, false, containingBranches.getAuthor(), commandListener, ProgressMonitor.NO_OP);


              pendingMessage.clear();
              pendingCherryPickState.clear();
            }
          }
        }
        finally {
          // Runs on continue, return and exceptions alike, so progress moves once per handled
          // commit.
          progressMonitor.setProgress(ii++, nn);
        }
      }

      return null;
    }
    finally {
      // Always notifies for the whole tree, because checkout or earlier picks may already have
      // changed files even when a later step fails.
      changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);
    }
  }


  /**
   * Appends the picked commit's message to the pending message, starting on a new line. With a
   * prefix P and commit abc, it adds "\n(P abc)\n". With appendOrigin, newlines are added until
   * the text ends in a blank line, e.g. "msg" becomes "msg\n\n", followed by "(cherry picked from
   * commit ...)".
   */
  private void cherryPickCommit(PendingMessage pendingMessage, TextSource2 commitToCherryPick, GitCommitInfo commitInfo, boolean appendOrigin)
      throws NorteRexException
  {
    StringBuilder messageToAppendTo = new StringBuilder();

    String pendingCommitMessage = pendingMessage.getMessage();
    String messageOfCurrentCommit = commitInfo.getMessage();
    String shaProvenance;

    if (pendingCommitMessage != null) {
      messageToAppendTo.append(pendingCommitMessage);

      String currentMessageInMessageToAppendTo = Assertions.checkNotNull(pendingMessage.getMessage());
      if (!currentMessageInMessageToAppendTo.isEmpty() && !currentMessageInMessageToAppendTo.endsWith("\n")) {
        messageToAppendTo.append("\n");
      }
    }

    StringBuilder textToAppendToCommitMessage = new StringBuilder();
    textToAppendToCommitMessage.append(messageOfCurrentCommit);

    if (shaPrefix != null) {
      textToAppendToCommitMessage.append("\n(");
      textToAppendToCommitMessage.append(shaPrefix);
      textToAppendToCommitMessage.append(" ");
      textToAppendToCommitMessage.append(commitToCherryPick.getValue());
      textToAppendToCommitMessage.append(")\n");
    }
    else if (appendOrigin) {
      while (!textToAppendToCommitMessage.toString().endsWith("\n\n")) {
        textToAppendToCommitMessage.append("\n");
      }
      textToAppendToCommitMessage.append("(cherry picked from commit ");
      textToAppendToCommitMessage.append(commitToCherryPick.toString());
      textToAppendToCommitMessage.append(")");
    }

    shaProvenance = textToAppendToCommitMessage.toString();

    // The pending message is rewritten only when it is absent or does not already contain this
    // text, so the same text is not appended twice.
    if (!(pendingCommitMessage != null) || !this.isSameMessage(pendingCommitMessage, shaProvenance)) {
      messageToAppendTo.append(shaProvenance);


      pendingMessage.setMessage(messageToAppendTo.toString());
    }
  }

  /**
   * True when the candidate occurs within the target after both pass through trimChars with CR,
   * LF, space and tab; the test is containment rather than equality.
   */
  private boolean isSameMessage(@NotNull String targetMessage, @NotNull String candidateMessage) {
    if (targetMessage == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (candidateMessage == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    targetMessage = TextUtils.trimChars(targetMessage, "", "\r\n \t");
    candidateMessage = TextUtils.trimChars(candidateMessage, "", "\r\n \t");
    return TextUtils.containsSubstring(targetMessage, candidateMessage);
  }

  /**
   * True when the index and working tree show no changes; unlike the other status checks here, it
   * honours the task's cancel token.
   */
  private boolean isNothingToCherryPick(ClientEnvironment environment, CancelToken cancelToken) {
    return !TrackedFilesStatus.open(environment.getGitRepo(), new CancelMonitorAdapter(cancelToken)).hasChanges();
  }

  /**
   * Writes SVN merge info for the given commits into the pending state. It returns early, leaving
   * the state untouched, when the tree has no changes, there are no SVN remotes, or no info was
   * built. Git errors are rethrown through ExceptionMapper.toUserError.
   */
  private static void loadSvnMessages(List<TextSource2> commitsToCherryPick,
      ClientEnvironment environment,
      PendingCherryPickState pendingCherryPickState)
      throws NorteRexException
  {
    if (!TrackedFilesStatus.open(environment.getGitRepo(), CancelFlag.DUMMY).hasChanges()) {
      return;
    }

    GitSvnRepository svnRepoForExternalSource = environment.getSvnRepository();
    if (!svnRepoForExternalSource.hasRemotes()) {
      return;
    }

    List<CommitHash> hashesForIndividualCommits = new ArrayList<>();
    for (TextSource2 commitToCherryPick : commitsToCherryPick) {
      hashesForIndividualCommits.add(new CommitHash(commitToCherryPick.getValue()));
    }

    try {
      MaybeValue svnMessages = svnRepoForExternalSource.buildMergeInfo(hashesForIndividualCommits);

      if (svnMessages.getValue() == null) {
        return;
      }

      pendingCherryPickState.writePending(svnMessages);
    }
    catch (GitException ex) {
      throw ExceptionMapper.toUserError(ex);
    }
  }
}
