package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Moves one commit before or after a target commit, optionally squashing it into the target's
 * neighbour.
 */
public final class ReorderCommitsOperation extends
        AbstractCommitRearrangeOperation {
    private final TextSource2 movedCommit;
    private final TextSource2 targetCommit;
    private final boolean moveAfter;
    private final boolean includeTargetParent;

    /*
     * +-----------------------------------------+
     * |                                         |
     * |  INITIALIZATION                         |
     * |                                         |
     * +-----------------------------------------+
     */

    public ReorderCommitsOperation(@org.jetbrains.annotations.NotNull final GitRepoSnapshot repo, @org.jetbrains.annotations.NotNull final TextSource2 movedCommit, @org.jetbrains.annotations.NotNull final TextSource2 targetCommit,
                                   final boolean moveAfter, final boolean includeTargetParent,
                                   @org.jetbrains.annotations.NotNull final CommandCallback3 owner, @org.jetbrains.annotations.NotNull final StashSettingsProvider settings,
                                   @org.jetbrains.annotations.NotNull final DialogParent resources) {
        super("Reorder Commits", repo, owner, settings, resources);
        if (repo == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (movedCommit == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (targetCommit == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (owner == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }
        if (settings == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
        }
        if (resources == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
        }
        this.movedCommit = movedCommit;
        this.targetCommit = targetCommit;
        this.moveAfter = moveAfter;
        this.includeTargetParent = includeTargetParent;
    }

    /*
     * +-----------------------------------------+
     * |                                         |
     * |  IMPLEMENTATION                         |
     * |                                         |
     * +-----------------------------------------+
     */

    @Override
    @org.jetbrains.annotations.NotNull
    protected BlockSplit loadEntries(@org.jetbrains.annotations.NotNull final GitRepositoryHandle repo) throws NorteRexException {
        if (repo == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        /* Always include the selected commit */
        final Set<TextSource2> hashes = new HashSet<TextSource2>();
        // The moved commit must always be in the rewrite set, or performOperation would find no
        // index for it.
        hashes.add(this.movedCommit);
        /* Load the target commit */
        final GitCommitInfo selCommit = repo.getCommitInfo(this.targetCommit);
        /* Variable is used as target revision */
        TextSource2 pull = null;
        /* Unless moving after the target, the target itself is the pull revision */
        if (!this.moveAfter) {
            hashes.add(this.targetCommit);
            pull = this.targetCommit;
            /* Also include the ancestor if squashing is enabled */
            if (this.includeTargetParent) {
                final List<TextSource2> parents = selCommit.getParents();
                Assertions.check(parents.size() > 0);
                hashes.add(parents.get(0));
            }
        } else {
            /* Walk down from HEAD to the child of the target */
            TextSource2 lastCommit = repo.resolveHead();
            // When the target is HEAD, pull stays null and the moved commit is appended as the
            // newest commit.
            if (!Objects.equals(this.targetCommit, lastCommit)) {
                /* Visited commits, logged in case the target can't be found */
                final List<TextSource2> msg = new ArrayList<TextSource2>();
                // Follows only first parents from HEAD until a commit whose parents include the
                // target; that child becomes pull.
                while (lastCommit != null) {
            		/* Create the log entry */
                    msg.add(lastCommit);
            		/* Get a list of parents */
                    final GitCommitInfo tmpCommit = repo.getCommitInfo(lastCommit);
                    final List<TextSource2> parents = tmpCommit.getParents();
                    if (parents.contains(this.targetCommit)) {
                        pull = tmpCommit.getCommitId();
                        break;
                    }
                    // Reaching a root commit means the target is not a first-parent ancestor of
                    // HEAD. The visited chain is logged before failing.
                    if (parents.isEmpty()) {
                        /* Debug */
                        for (final TextSource2 vc : msg) {
                            Log.error("Current: " + lastCommit);
                            Log.error(vc + " " + repo.getCommitInfo(vc));
                        }
                        throw new NorteRexException("Can't move commit '" + this.movedCommit.getValue()
                                + "' before '" + this.targetCommit.getValue() + "' as it's not part of the history (anymore).");
                    }
                    lastCommit = parents.get(0);
                }
                Assertions.checkNotNull(lastCommit);
                Assertions.checkNotNull(pull);
                /* The moved commit is reordered on top of the pull parent.
                   Include the pull parent even if it was not requested */
                hashes.add(pull);
                /* Also include the ancestor if squashing is enabled */
                if (this.includeTargetParent) {
                    // With squashing, the parent of pull is also rewritten so that the moved
                    // commit can be joined to it.
                    final List<TextSource2> parents = repo.getCommitInfo(pull).getParents();
                    Assertions.check(parents.size() > 0);
                    hashes.add(parents.get(0));
                }
            }
        }
        // The flag true here, compared with false for a reword, and pull passed on as the arg of
        // performOperation.
        final BlockSplit result = new BlockSplit(new BlockSplit(hashes, true), pull);
        if (result == null)
        {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return result;
    }

    @Override
    protected TextSource2 performOperation(@org.jetbrains.annotations.NotNull final List commitsToApply, @org.jetbrains.annotations.Nullable Object arg,
                                         final CherryPickExecutor actions, @org.jetbrains.annotations.NotNull final ProgressMonitor progress) throws NorteRexException {
        if (commitsToApply == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (progress == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        /* The pull revision from loadEntries, null to append the moved commit */
        final TextSource2 targetRevision = (TextSource2) arg;
        /* The rewritten moved commit */
        TextSource2 lastCommit = null;
        /* The index of the moved commit */
        final int movedCommitIndex = commitsToApply.indexOf(this.movedCommit);
        // The moved commit was added in loadEntries, so it must appear in commitsToApply.
        Assertions.check((movedCommitIndex >= 0));
        /* The index of the target commit.  If pull is null, the moved
           commit is appended as last commit */
        int targetIndex;
        if (targetRevision == null) {
            targetIndex = commitsToApply.size();
        } else {
            targetIndex = commitsToApply.indexOf(targetRevision);
            // This checks movedCommitIndex again, not targetIndex, so a pull missing from the list
            // gives -1 and is not caught here.
            Assertions.check((movedCommitIndex >= 0));
        }
        /* Build one group per commit, leaving the slot of the moved commit empty */
        final List<List<TextSource2>> groups = new ArrayList<List<TextSource2>>();
        // For example, with [A, M, B] and M moved, the groups are [A], [], [B] before M is
        // inserted again.
        for (int i = 0; i < commitsToApply.size(); i++) {
            /* Get the current commit */
            final TextSource2 current = (TextSource2) commitsToApply.get(i);
            /* Remove the moved commit from its current position */
            final List<TextSource2> group =
                    ((i == movedCommitIndex) ? new ArrayList<TextSource2>() : Collections.singletonList(current));
            groups.add(group);
        }
        final TextSource2 movedRef = (TextSource2) commitsToApply.get(movedCommitIndex);
        /* Store the move commit at the target position */
        if (!this.includeTargetParent) {
            // Inserting shifts later groups. With targetIndex 2 this gives [A], [], [M], [B].
            groups.add(targetIndex, Collections.singletonList(movedRef));
        } else if (targetIndex <= movedCommitIndex) {
            // Squashing joins the moved commit to the group just before the target. When moving
            // toward older commits it goes second, so it is squashed onto that commit.
            groups.set(targetIndex - 1, CollectionUtils.concat(new List[]{groups.get(targetIndex - 1), Collections.singletonList(movedRef)}));
        } else if (targetIndex > movedCommitIndex) {
            // When moving toward newer commits the moved commit goes first and the earlier group's
            // commit is squashed onto it.
            groups.set(targetIndex - 1, CollectionUtils.concat(new List[]{Collections.singletonList(movedRef), groups.get(targetIndex - 1)}));
        }
        /* Process all groups */
        for (final List<TextSource2> targetList : (Iterable<List<TextSource2>>) new ProgressIterable(groups, progress)) {
            // The emptied original slot of the moved commit is skipped.
            if (targetList.isEmpty()) continue;
            /* Get the first commit of the group */
            final TextSource2 current = targetList.get(0);
            progress.setText(DialogStrings.appendEllipsis("Cherry picking " + ShortSha.shortenSource(current)));
            if (targetList.size() == 1) {
                final TextSource2 picked = actions.cherryPick(current, true);
                if (current == movedRef) {
                    lastCommit = picked;
                }
            } else {
                // A group holds at most one squash pair, since each group gets at most one extra
                // commit.
                Assertions.check((targetList.size() == 2));
                /* Cherry pick the given commit */
                actions.cherryPick(current, false);
                /* Squash the attached commit */
                final TextSource2 next = targetList.get(1);
                progress.setText(DialogStrings.appendEllipsis("Squashing " + ShortSha.shortenSource(next)));
                actions.cherryPick(next, false);
                /* Commit the changes */
                final TextSource2 tr = actions.checkoutRevision(actions.getHash(current), null, false);
                /* Check for the moved reference or the cherry picked reference */
                if (current == movedRef || next == movedRef) {
                    lastCommit = tr;
                }
            }
        }
        /* Result */
        return lastCommit;
    }
}
