/*
 * Moves one commit, startCommit, to a new place in history relative to endCommit. determineCommits
 * checks that both commits are reachable and chooses the commits to rewrite plus a successor that
 * the moved commit should come just before. rewriteCommits then replays the given list in order,
 * skipping startCommit where it was. It applies startCommit immediately before the commit passed
 * as its third argument, or after all others when that argument is null. includeAncestors decides
 * the new position: when false, startCommit goes before endCommit; when true, it goes after
 * endCommit, before endCommit's child on the head's first-parent chain.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitRangeOperation extends AbstractHistoryRewrite {
    private final TextSource2 startCommit;
    private final TextSource2 endCommit;
    /**
     * False places startCommit before endCommit; true places it after endCommit.
     */
    private final boolean includeAncestors;

    public CommitRangeOperation(@NotNull RepoState paramRepoState, @NotNull TextSource2 paramTextSource2A,
                                @NotNull TextSource2 paramTextSource2B, boolean paramBoolean, @NotNull CommandCallback3 paramCommandCallback3) {
        // Java requires the super call first, so the base class receives the repo state and
        // callback before they are null-checked here.
        super(paramRepoState, paramCommandCallback3);
        if (paramRepoState == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        if (paramTextSource2A == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
        }
        if (paramTextSource2B == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
        }
        if (paramCommandCallback3 == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"4"}));
        }

        this.startCommit = paramTextSource2A;
        this.endCommit = paramTextSource2B;
        this.includeAncestors = paramBoolean;
    }

    @Override
    @NotNull
    protected BlockSplit determineCommits(@NotNull HgRepository paramHgRepository)
            throws NorteRexException {
        if (paramHgRepository == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        checkReachable(paramHgRepository, this.startCommit, this.endCommit);

        // Starts with startCommit so the moved commit is always part of the set given to
        // BlockSplit.
        HashSet localHashSet = new HashSet();
        localHashSet.add(startCommit);

        // Resolves endCommit to a revision number and then a revision, and asserts it exists; the
        // result is not otherwise used.
        Object localObject1 = paramHgRepository.getRevision(paramHgRepository.getRevisionNumber(this.endCommit));
        Assertions.checkNotNull(localObject1);

        TextSource2 successor = null;
        // endCommit itself becomes the successor, so startCommit is replayed just before it.
        if (!this.includeAncestors) {
            localHashSet.add(this.endCommit);
            successor = endCommit;
        } else {
            TextSource2 branch = paramHgRepository.requireHeadRevision();
            // If endCommit is already the head there is no child to find; successor stays null and
            // startCommit is applied last.
            if (!Objects.equals(endCommit, branch)) {
                // Walks first parents from the head until it meets the commit whose first or
                // second parent is endCommit. Example: head H with parent G, and G's first parent
                // is endCommit E; H fails the test, the walk moves to G, G passes, so G is the
                // successor.
                while (branch != null) {
                    LogEntry localLogEntry = findLogEntry(branch, paramHgRepository);
                    if ((this.endCommit.equals(localLogEntry.getParent1())) ||
                            (this.endCommit.equals(localLogEntry.getParent2()))) {
                        successor = localLogEntry.getRevision();
                        break;
                    }

                    // Only first parents are followed, so a child reachable only through a
                    // second-parent line is never found this way.
                    branch = localLogEntry.getParent1();
                }

                // If the first-parent chain runs out without meeting a child of endCommit, branch
                // is null and this assertion fires.
                Assertions.checkNotNull(branch);
                Assertions.checkNotNull(successor);
                localHashSet.add(successor);
            }
        }

        BlockSplit localBlockSplit1 = new BlockSplit(localHashSet, true);

        // Pairs the set-based split with the chosen successor, which may be null.
        BlockSplit localBlockSplit2 = new BlockSplit(localBlockSplit1, successor);
        if (localBlockSplit2 == null) {
            throw new IllegalStateException(
                    String.format("@NotNull method must not return null", new Object[0]));
        }
        return localBlockSplit2;
    }

    @Override
    protected TextSource2 rewriteCommits(@NotNull List paramList1, @NotNull SessionRequester paramRpc, @Nullable Object paramTextSource2, @NotNull CommandSession paramCommandSession, @NotNull CommandListener paramCommandListener, @NotNull ProgressMonitor paramProgressMonitor)
            throws NorteRexException {
        if (paramList1 == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        if (paramRpc == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
        }
        if (paramCommandSession == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"3"}));
        }
        if (paramCommandListener == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"4"}));
        }
        if (paramProgressMonitor == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"5"}));
        }

        // The successor arrives as a plain Object and is cast here; null means startCommit goes at
        // the end.
        TextSource2 localTextSource2 = (TextSource2) paramTextSource2;

        TextSource2 newHead = null;

        ProgressIterable localProgressIterable = new ProgressIterable(paramList1,
                paramProgressMonitor);

        for (TextSource2 payload : (Iterable<TextSource2>) localProgressIterable) {
            // startCommit is skipped at its old place because it is replayed at its new place
            // instead.
            if (payload.equals(startCommit)) {
                continue;
            }

            // On reaching the successor, startCommit is applied first and the head after it is
            // recorded as the result; then the successor itself is applied below. Example: list A,
            // S, B, C with successor C and start S gives A, B, S, C.
            if (payload.equals(localTextSource2)) {
                paramProgressMonitor.setText(
                        DialogStrings.appendEllipsis("Applying " + ShortSha.shortenSource(startCommit)));
                paramRpc.sendRequest(startCommit, paramCommandListener);
                paramRpc.readResponse(paramCommandListener);

                // The returned head is the one right after startCommit, not after the last
                // replayed commit.
                newHead = paramCommandSession.getSession().requireHeadRevision();
            }

            paramProgressMonitor.setText(
                    DialogStrings.appendEllipsis("Applying " + ShortSha.shortenSource(payload)));
            paramRpc.sendRequest(payload, paramCommandListener);
            paramRpc.readResponse(paramCommandListener);
        }

        // With no successor, startCommit is applied after every other commit, and the response to
        // that request becomes the new head.
        if (localTextSource2 == null) {
            paramProgressMonitor.setText(
                    DialogStrings.appendEllipsis("Applying " + ShortSha.shortenSource(startCommit)));
            paramRpc.sendRequest(startCommit, paramCommandListener);

            newHead = paramRpc.readResponse(paramCommandListener);
        }

        // Stays null only if a non-null successor never appears in the list.
        return newHead;
    }
}
