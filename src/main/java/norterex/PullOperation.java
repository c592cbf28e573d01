/*
 * Pulls from a named remote into the repository of each changeset, then can update to the new
 * branch head and merge or rebase. applyToFile records the working-copy branch before the pull and
 * runs the pull with rebase on when REBASE is chosen. For update without rebase it checks out the
 * branch's only head, unless the working copy already sits on a head. With MERGE it then merges
 * two heads and commits, provided the branch had one head before the pull. If nothing throws, it
 * finally reports the changeset as changed with INFINITY depth.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PullOperation extends KeySetOperation {
    private final String remote;
    private final boolean update;
    private final MergeState mergeType;

    public PullOperation(@NotNull Set keys, @NotNull String remote, boolean update, @NotNull MergeState mergeType) {
        super(keys);
        if (keys == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (remote == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (mergeType == null) {
            // Index 3 names mergeType, the fourth parameter; index 2 belongs to the update
            // boolean, which cannot be null.
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            // Merging or rebasing is only valid together with update; for example, update=false
            // with MERGE fails this check.
            Assertions.check(update || mergeType == MergeState.NONE);
            this.remote = remote;
            this.update = update;
            this.mergeType = mergeType;
        }
    }

    @Override
    protected void applyToFile(@NotNull Changeset change, @NotNull CommandSession session,
                               @NotNull OutputLineSink output, @NotNull PathChangeListener changeListener,
                               @NotNull ProgressMonitor monitor, @NotNull CancelToken cancel)
            throws NorteRexException {
        if (change == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (session == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (output == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (changeListener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            LOG.info("Pull " + change + " (remote=" + this.remote + ";update=" +
                    this.update + ";mergeType=" + this.mergeType + ")");
            // Read before the pull, so its head count is the pre-pull state. mergeHeadsIfNeeded
            // compares it against a fresh lookup made after the pull.
            BranchInfo currentBranch = findCurrentBranch(session);
            CommandListener commandListener = output.getOutputMode();
            session.pull().pull(this.remote,
                    this.mergeType == MergeState.REBASE, commandListener, monitor, cancel);
            // Rebase is requested through the pull call itself, so the separate update and merge
            // steps are skipped for REBASE.
            if (this.update && this.mergeType != MergeState.REBASE) {
                checkoutRemoteHead(commandListener, session);

                // With no branch found before the pull, no merge is attempted.
                if (this.mergeType == MergeState.MERGE && currentBranch != null) {
                    mergeHeadsIfNeeded(currentBranch, commandListener, session);
                }
            }

            changeListener.notifyChanged(change, DepthLevel.INFINITY, false);
        }
    }

    /**
     * Updates the working copy only when two things hold: it is not already on one of the current
     * branch's heads, and that branch has exactly one head. With zero or several heads it does
     * nothing.
     */
    private static void checkoutRemoteHead(@NotNull CommandListener commandListener,
                                           @NotNull CommandSession session) throws NorteRexException {
        if (commandListener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (session == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            HgRepository repo = session.getSession();
            // Looked up again after the pull, so the heads include any that were pulled.
            BranchInfo currentBranch = findCurrentBranch(session);
            if (currentBranch == null) {
                return;
            }

            TextSource2 headRevision = repo.getHeadRevision();
            List heads = currentBranch.getHeads();
            // A working copy already on a head needs no update; a null head revision skips this
            // test.
            if (headRevision != null) {
                Iterator iterator = heads.iterator();

                while (iterator.hasNext()) {
                    BranchHead head = (BranchHead) iterator.next();
                    if (head.getRevision().equals(headRevision)) {
                        return;
                    }
                }
            }

            // Example: with heads A and B and the working copy on neither, size is 2 and nothing
            // is checked out, since there is no single target.
            if (heads.size() != 1) {
                return;
            }


            TextSource2 newHead = ((BranchHead) heads.get(0)).getRevision();
            // Uses CheckoutMode.CHECK with a no-op monitor and a never-cancelling token, not the
            // operation's own monitor and cancel token.
            session.update().update(CheckoutMode.CHECK,
                    new LabeledValue(newHead), commandListener, ProgressMonitor.NO_OP, CancelToken.NEVER);
        }
    }

    /**
     * Returns the branch info for the dirstate branch, or null after logging a warning when no
     * branch is set.
     */
    @Nullable
    private static BranchInfo findCurrentBranch(@NotNull CommandSession session) {
        if (session == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            HgRepository repo = session.getSession();
            RefName branch = repo.getDirstateBranch();
            if (branch == null) {
                LOG.warn("Can\'t update repository, it has currently no branch set.");
                return null;
            } else {
                return repo.getLockManager().findBranch(branch);
            }
        }
    }

    /**
     * Merges only when the branch had exactly one head before the pull and has exactly two after.
     * One head after means nothing to merge, and more than two is left alone. A merge that leaves
     * unresolved files is not committed; otherwise it is committed with add/remove.
     */
    private static void mergeHeadsIfNeeded(@NotNull BranchInfo currentBranch,
                                           @NotNull CommandListener commandListener,
                                           @NotNull CommandSession session) throws NorteRexException {
        if (currentBranch == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (commandListener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (session == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2")); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (currentBranch.getHeads().size() != 1) {
            LOG.info("Branch didn\'t have exactly one head before the pull, not going to merge.");
        } else {
            BranchInfo newBranch = findCurrentBranch(session);
            if (newBranch == null) {
                return;
            }

            List list = newBranch.getHeads();
            if (list.size() == 1) {
                LOG.debug("Branch has exactly one head after pull, not going to merge anything.");
            } else if (list.size() > 2) {
                LOG.info("Branch has more than 2 heads after pull, not going to merge anything.");
            } else {
                // The merge runs with a null revision argument, a no-op monitor and a
                // never-cancelling token.
                session.merge().merge(null,
                        false, commandListener, ProgressMonitor.NO_OP, CancelToken.NEVER);
                if (session.getSession().getDirstate().getUnresolved().size() > 0) {
                    LOG.info("Merge resulted in conflicts; won\'t commit.");
                } else {
                    session.commit().commitAddRemove("Auto-merged heads.",
                            commandListener, ProgressMonitor.NO_OP, CancelToken.NEVER);
                }
            }
        }
    }
}
