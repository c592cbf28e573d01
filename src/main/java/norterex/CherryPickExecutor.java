/*
 * Runs the git steps that rebuild a commit sequence: cherry-picking one commit with conflict
 * detection, optionally committing it again with an author whose date may be adjusted, and
 * committing, rewording or re-authoring the current HEAD. Each public method except getHash acts
 * on the context's repository and returns HEAD as it stands afterwards, so callers chain steps by
 * feeding that result onward. Conflicts are seen only through a flag that the listener sets during
 * the pick.
 */
package norterex;

import java.util.Date;

import com.miratra.q.core.prop.BooleanProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Performs the cherry-picks and commits used when rearranging commits.
 */
public final class CherryPickExecutor {
  /**
   * Read on each cumulative pick rather than cached, so a changed setting applies to the next
   * pick.
   */
  private static final BooleanProperty preserveAuthorDate = new PreserveAuthorDateProperty();

  private final ClientEnvironment context;
  private final CommandListener listener;

  public CherryPickExecutor(final ClientEnvironment context, final CommandListener listener) {
    this.context = context;
    this.listener = listener;
  }

  public TextSource2 cherryPick(final @NotNull TextSource2 commit, final boolean cumulative) throws NorteRexException {
    final GitRepositoryHandle repository = this.context.getGitRepo();
    final GitCommitInfo dropCommit = repository.getCommitInfo(commit);
    // HEAD is captured before the pick so its author date can bound the new commit's date in
    // chooseAuthorDate.
    final GitCommitInfo toDrop = repository.getCommitInfo(repository.resolveHead());
    final CancelCallback conflicts = new CancelCallback();
    this.context.getGitCherryPickCommand()
      .cherryPick(commit, null, false, true, false, new CherryPickConflictListener(this, this.listener, conflicts));
    // The listener's flush sets this flag, so a conflicted pick stops here and no commit is made.
    if (conflicts.get()) {
      throw new NorteRexException("Cherry-picking failed with conflicts.");
    }
    if (cumulative) {
      final PersonInfo author = preserveAuthorDate.getValue() ?
        dropCommit.getAuthor() :
        chooseAuthorDate(toDrop, dropCommit);
      // Commits with the picked commit's message; with the property off, the author date may be
      // moved forward to the previous HEAD's.
      this.context.getGitCommitCommand()
        .commit(dropCommit.getMessage(), false, false, true, false, false, author, this.listener, ProgressMonitor.NO_OP);
    }
    return repository.resolveHead();
  }

  public String getHash(final @NotNull TextSource2 branch) {
    // Returns the message of the commit that the given revision resolves to.
    return this.context.getGitRepo().getCommitInfo(branch).getMessage();
  }

  public TextSource2 checkoutRevision(
    final @Nullable String branch,
    final @Nullable PersonInfo localCommit,
    final boolean remote
  ) {
    // Skipped while unmerged paths are left (a conflicted pick); the commit may be empty, so two
    // empty commits squashed keep one. HEAD is returned either way.
    if (!this.context.getGitStatusCommand().hasUnmergedFiles()) {
      // The text goes in the same argument position as the message in cherryPick's commit call,
      // and localCommit in the author position.
      this.context.getGitCommitCommand()
        .commit(branch, remote, false, true, false, false, localCommit, this.listener, ProgressMonitor.NO_OP);
    }
    return this.context.getGitRepo().resolveHead();
  }

  public TextSource2 cherryPickByName(final @NotNull String name, final @Nullable String subject) throws NorteRexException {
    // Hands name and subject to SetCommitMessageOperation, then returns HEAD as it stands after
    // that operation.
    SetCommitMessageOperation.setCommitMessage(name, subject, this.context, this.listener, ProgressMonitor.NO_OP);
    return this.context.getGitRepo().resolveHead();
  }

  public TextSource2 resetToRevision(final @NotNull String revision, final @NotNull String subject) {
    // Amends through the commit command with the two strings, then reports HEAD after the amend.
    this.context.getGitCommitCommand().amendAuthor(revision, subject, this.listener, ProgressMonitor.NO_OP);
    return this.context.getGitRepo().resolveHead();
  }

  @Nullable
  private static PersonInfo chooseAuthorDate(final GitCommitInfo info, final GitCommitInfo commit) {
    // info is HEAD before the pick and commit is the picked one. Example: HEAD authored at 10:00
    // and the picked commit at 09:00 give the picked author's name and email with HEAD's 10:00
    // time and zone; equal dates, a later picked date or any missing date keep the picked author
    // unchanged.
    final Date cmp = info.getAuthorDate();
    final Date hiddenCmp = commit.getAuthorDate();
    if (cmp == null || hiddenCmp == null || !cmp.after(hiddenCmp)) {
      return commit.getAuthor();
    }
    final PersonInfo committer = Assertions.<PersonInfo>checkNotNull(commit.getAuthor());
    final PersonInfo hiddenAuthor = Assertions.<PersonInfo>checkNotNull(info.getAuthor());
    return new PersonInfo(
      committer.getName(), committer.getEmail(), hiddenAuthor.getWhen(), hiddenAuthor.getTimeZoneOffset()
    );
  }
}
