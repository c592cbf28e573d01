/*
 * Squashes a run of commits into one with a given message. The constructor checks that the start
 * and end commits differ. determineCommits walks first parents from startCommit back to endCommit,
 * collecting each revision and rejecting merge commits. rewriteCommits replays the list in order
 * and switches to squashing at endCommit. Every following commit up to startCommit is then sent
 * with the message, and the response read at startCommit becomes the new head.
 */
package norterex;

import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SquashOperation
extends AbstractHistoryRewrite
{
  /**
   * Newest commit of the squashed run; reaching it ends squashing.
   */
  private final TextSource2 startCommit;
  /**
   * Oldest commit of the run; reaching it starts squashing.
   */
  private final TextSource2 endCommit;
  private final String message;

  public SquashOperation(@NotNull RepoState paramRepoState, @NotNull TextSource2 paramTextSource2A, @Nullable TextSource2 paramTextSource2B, @NotNull String paramString, @NotNull CommandCallback3 paramCommandCallback3)
  {
    super(paramRepoState, paramCommandCallback3);
    if (paramRepoState == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    if (paramTextSource2A == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    }
    if (paramString == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    }
    if (paramCommandCallback3 == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
    }
    startCommit = paramTextSource2A;
    endCommit = paramTextSource2B;
    message = paramString;
    // Equal start and end would make the run a single commit.
    Assertions.check(!paramTextSource2A.equals(paramTextSource2B));
  }

  @Override
  @NotNull
  protected BlockSplit determineCommits(@NotNull HgRepository paramHgRepository)
    throws NorteRexException
  {
    if (paramHgRepository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    checkReachable(paramHgRepository, startCommit, endCommit);

    HashSet localHashSet = new HashSet();

    BranchRef localBranchRef = paramHgRepository.getRevision(paramHgRepository.getRevisionNumber(startCommit));
    // startCommit is added before the walk, so it is in the set even when the loop body never
    // runs.
    localHashSet.add(localBranchRef.getRevision());

    // Example: start S with first parent M, and M's first parent is end E. The walk adds S, then
    // M, then E, and stops at E with all three in the set.
    while (!localBranchRef.getRevision().equals(endCommit)) {
      LogEntry localLogEntry = findLogEntry(localBranchRef.getRevision(), paramHgRepository);
      // A commit in the run with a second parent is a merge and stops the whole squash.
      if (localLogEntry.getParent2() != null) {
        throw new NorteRexException("Can't squash a merge commit.");
      }

      // Reaching a commit with no first parent means endCommit is not an ancestor on this chain.
      if (localLogEntry.getParent1() == null) {
        throw new NorteRexException("Commit " + endCommit + " not found.");
      }

      localBranchRef = paramHgRepository.getRevision(paramHgRepository.getRevisionNumber(localLogEntry.getParent1()));
      localHashSet.add(localBranchRef.getRevision());
    }

    BlockSplit localBlockSplit1 = new BlockSplit(localHashSet, true);

    // No successor is given, unlike CommitRangeOperation.
    BlockSplit localBlockSplit2 = new BlockSplit(localBlockSplit1, null);
    if (localBlockSplit2 == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
    }
    return localBlockSplit2;
  }

  @Override
  protected TextSource2 rewriteCommits(@NotNull List paramList, @NotNull SessionRequester paramRpc, @Nullable Object paramTextSource2, @NotNull CommandSession paramCommandSession, @NotNull CommandListener paramCommandListener, @NotNull ProgressMonitor paramProgressMonitor) throws NorteRexException
  {
    if (paramList == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
    if (paramRpc == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    }
    if (paramCommandSession == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    }
    if (paramCommandListener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
    }
    if (paramProgressMonitor == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));
    }
    TextSource2 newHead = null;
    // True between endCommit and startCommit while responses are held back.
    boolean squashing = false;

    ProgressIterable localProgressIterable = new ProgressIterable(paramList, paramProgressMonitor);

    for (TextSource2 payload : (Iterable<TextSource2>)localProgressIterable) {
      paramProgressMonitor.setText(DialogStrings.appendEllipsis("Cherry picking " + ShortSha.shortenSource(payload)));

      if (squashing) {
        // commits from the end commit up to the start commit are folded into one with the given message
        paramRpc.sendRequestWith(payload, message, paramCommandListener);

        // Only startCommit's response is read in squash mode, and that response becomes the new
        // head. Example: list X, E, M, S, Y gives X read, E sent unread, M and S sent with the
        // message, S read as head, Y read.
        if (payload.equals(startCommit)) {
          newHead = paramRpc.readResponse(paramCommandListener);

          squashing = false;
        }
        continue;
      }

      // endCommit itself is sent with a plain request, without the message, before squashing
      // starts.
      paramRpc.sendRequest(payload, paramCommandListener);

      if (payload.equals(endCommit)) {
        squashing = true;
      }
      // Skips reading endCommit's response, which is left for the read at startCommit.
      if (!squashing) {
        paramRpc.readResponse(paramCommandListener);
      }
    }

    // Null if startCommit never appeared after endCommit in the list.
    return newHead;
  }
}
