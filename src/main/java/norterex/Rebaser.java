/*
 * Rebases a branch onto a target ref. It first builds an in-memory replay plan and runs it through
 * CommitOperation2; if that throws ProcessFailedException, it hands both commits to the
 * MergeHandler's own rebase instead. The plan comes from walking the branch history until it meets
 * a commit that is also listed for the target. Commits met before that point are to be replayed,
 * target commits listed before the shared commit are marked done, and trailing pairs with
 * identical trees are mapped to each other instead of being replayed. When nothing is left to
 * replay, the branch is hard-reset to the target commit.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Rebaser {
    private final GitSvnRepository repo;
    private final MergeHandler context;

    public Rebaser(GitSvnRepository repository3, MergeHandler mergeHandler) {
        repo = repository3;
        context = mergeHandler;
    }

    public void rebase(@Nullable GitRef branch, @NotNull GitRef ref) throws GitException {
        if (branch == null)
            branch = GitRef.HEAD;

        try {
            rebaseByReplace(branch, ref);
        } catch (ProcessFailedException e) {
            Diagnostics.getLogger().warn(
                "Rebase with replace-commit failed: " + e.getMessage() + "; trying to perform \"git rebase\"", e);

            rebaseWithGit(branch, ref);
        }
    }

    private void rebaseWithGit(@NotNull GitRef branch, @NotNull GitRef ref) throws GitException {
        try {
            CommitHash localHash;

            // When the branch's oldest commit lies outside the target's history, localHash is
            // null; otherwise it is the target commit itself, so both hashes passed below are then
            // equal.
            if (needsRebase(branch, ref))
                localHash = null;
            else
                localHash = repo.findRefCommit(ref);

            CommitHash remoteHash = repo.findRefCommit(ref);

            context.rebase(repo, new RefOrCommitId(branch), localHash, remoteHash);
        } catch (IOException e) {
            throw GitException.wrap(e);
        }
    }

    private void rebaseByReplace(@NotNull GitRef branch, @NotNull GitRef ref) throws ProcessFailedException {
        RevCommit current = GitUtils.getCommitFor(repo, branch);
        RevCommit onto = GitUtils.getCommitFor(repo, ref);

        SelectionModel model = computeRewrite(current, onto);
        // A null model means no commit needs replaying, so the branch is moved to the target after
        // a hard reset.
        if (model != null)
            runRebase(model);
        else
            resetOntoTarget(branch, ref);
    }

    private void runRebase(@NotNull SelectionModel model) throws ProcessFailedException {
        CommitOperation2 operation = new CommitOperation2(repo, model, context);

        ReachableRefTracker tracker =
            new ReachableRefTracker(repo, context, null);

        operation.setState(tracker);
        operation.setKeepPending(true);
        operation.run(ProgressListener2.NONE);
    }

    private void resetOntoTarget(@NotNull GitRef branch, @NotNull GitRef ref) throws ProcessFailedException {
        CommitHash target = repo.findRefCommit(ref);

        context.resetHard(repo);

        RefUpdater.applyChangeWithHandler(repo, branch, new RefOrCommitId(target), context);
    }

    @Nullable
    private SelectionModel computeRewrite(@NotNull RevCommit current, @NotNull RevCommit onto) {
        RevWalk walk = new RevWalk(repo.getRepository());

        try {
            return findRewrite(current, onto, walk);
        } finally {
            // Releasing the walk in finally frees its resources even when findRewrite throws.
            walk.dispose();
        }
    }

    @Nullable
    private SelectionModel findRewrite(@NotNull RevCommit current, @NotNull RevCommit onto, @NotNull RevWalk walk) {
        List ontoCommits = GitUtils.listCommits(repo, onto);

        RevCommit cutoffCommit = null;
        List commitsToPick = new ArrayList();

        LogEntryCursor history = GitUtils.commitHistory(walk, current);
        // The loop stops at the first commit that also appears in the target listing. If no commit
        // does, cutoffCommit stays null and every commit of the history is picked.
        while (history.hasNext()) {
            RevCommit revCommit2 = (RevCommit) history.next();
            if (containsCommit(ontoCommits, revCommit2)) {
                cutoffCommit = revCommit2;
                break;
            } else {
                commitsToPick.add(revCommit2);
            }
        }

        // With a null or unlisted cutoff this is the whole target list; otherwise it is a subList
        // view, so later removals through it also change ontoCommits.
        List ontoCommitsBeforeCutoff = commitsBefore(ontoCommits, cutoffCommit);

        return buildRewrite(commitsToPick, ontoCommitsBeforeCutoff, cutoffCommit);
    }

    @Nullable
    private SelectionModel buildRewrite(@NotNull List commitsToPick, @NotNull List ontoCommitsBeforeCutoff, RevCommit cutoffCommit) {
        SelectionModel model = newState();

        if (isEmpty(commitsToPick))
            return null;

        // The last picked commit is captured before pairing, so this variable still names it even
        // if pairCommits removes it from the list.
        RevCommit cutoff = Diagnostics.requireNotNull((RevCommit) lastElement(commitsToPick));

        // A root commit has no parent to map, so pairing is skipped for it.
        if (!isRoot(cutoff)) {
            pairCommits(commitsToPick, ontoCommitsBeforeCutoff, model);

            // Every picked commit found a tree-identical partner, so nothing is left to replay.
            if (isEmpty(commitsToPick))
                return null;
        }

        RevCommit firstCommitToPick = (RevCommit) commitsToPick.get(0);
        // When no target commits remain before the shared commit, the shared commit itself becomes
        // the insertion point; requireNotNull guards the case where no shared commit was found.
        RevCommit ontoInsertionPoint = Diagnostics.requireNotNull(
            ontoCommitsBeforeCutoff.size() == 0 ? cutoffCommit : (RevCommit) ontoCommitsBeforeCutoff.get(0)
            );

        setupRebase(model, ontoCommitsBeforeCutoff, firstCommitToPick);

        // For a non-root commit this maps its parent forward to the insertion point; for a root
        // commit it records a reverse mapping instead.
        mapCommit(cutoff, ontoInsertionPoint, model);

        recordMappings(model, commitsToPick, ontoCommitsBeforeCutoff);

        return model;
    }

    private void recordMappings(@NotNull SelectionModel model, @NotNull List commitsToPick, @NotNull List ontoCommitsBeforeCutoff) {
        for (Iterator iterator = commitsToPick.iterator(); iterator.hasNext(); ) {
            RevCommit toPick = (RevCommit) iterator.next();

            CommitHash fromId = CommitHash.fromId(toPick.getId());

            for (Iterator iterator2 = ontoCommitsBeforeCutoff.iterator(); iterator2.hasNext();) {
                RevCommit onto = (RevCommit) iterator2.next();

                CommitHash toId = CommitHash.fromId(onto.getId());

                // Every pick is linked with every remaining target commit, so 2 picks and 3 target
                // commits give 6 dependency entries for canMerge to look up.
                model.swap(fromId, toId);
            }
        }
    }

    private boolean isEmpty(@NotNull List commitsToPick) {
        if (commitsToPick.size() == 0)
            return true;
        else
            return false;
    }

    @NotNull
    private SelectionModel newState() {
        SelectionModel model = new MemoryRebaseState();

        return model;
    }

    private void setupRebase(@NotNull SelectionModel model, @NotNull List doneCommits, @NotNull RevCommit firstCommitToPick) {
        recordDone(model, doneCommits);

        model.setCursor(repo.findRef(GitRef.HEAD));

        // Only the first commit to pick is pushed onto the pending stack here.
        model.add(CommitHash.fromNullableId(firstCommitToPick));
    }

    private void mapCommit(@NotNull RevCommit from, @NotNull RevCommit to, @NotNull SelectionModel model) {
        if (!isRoot(from))
            recordReplacement(model, from.getParent(0), to);
        else
            recordDependency(model, from, to);
    }

    // True if the oldest commit of the current branch is not part of the target's history
    private boolean needsRebase(GitRef current, GitRef to) {
        RevCommit currentCommit = GitUtils.getCommitFor(repo, current);
        List currentRevCommitList = GitUtils.listCommits(repo, currentCommit);
        // The last element of the listing is taken as the oldest commit; requireNotNull fails if
        // the listing is empty.
        RevCommit currentFirstCommit = Diagnostics.requireNotNull((RevCommit) lastElement(currentRevCommitList));

        RevCommit ontoCommit = GitUtils.getCommitFor(repo, to);
        List targetRevCommitList = GitUtils.listCommits(repo, ontoCommit);
        return !containsCommit(targetRevCommitList, currentFirstCommit);
    }

    private boolean isRoot(@NotNull RevCommit cutoff) {
        boolean isRoot = cutoff.getParentCount() == 0;
        return isRoot;
    }

    private void pairCommits(@NotNull List commitsToPick, @NotNull List ontoCommitsBeforeCutoff, SelectionModel model) {
        while (true) {
            // The lists are compared from their ends inward. Given picks [C3, C2, C1] and targets
            // [O2, O1], if C1 and O1 share a tree, C1 is mapped to O1 and both are removed; the
            // next round then compares C2 with O2.
            RevCommit fromRev = (RevCommit) lastElement(commitsToPick);
            RevCommit toRev = (RevCommit) lastElement(ontoCommitsBeforeCutoff);

            if (fromRev != null && toRev != null && sameTree(fromRev, toRev)) {
                recordReplacement(model, fromRev, toRev);
                commitsToPick.remove(fromRev);
                ontoCommitsBeforeCutoff.remove(toRev);
            } else {
                // The loop stops at the first pair whose trees differ, or when either list runs
                // empty and lastElement returns null.
                return;
            }
        }
    }

    private void recordDone(@NotNull SelectionModel model, @NotNull List doneCommits) {
        for (Iterator iterator = doneCommits.iterator(); iterator.hasNext(); ) {
            RevCommit done = (RevCommit) iterator.next();

            model.remove(CommitHash.fromNullableId(done));
        }
    }

    private void recordReplacement(@NotNull SelectionModel model, @NotNull RevCommit from, @NotNull RevCommit to) {
        model.insert(CommitHash.fromNullableId(from.getId()), CommitHash.fromNullableId(to.getId()));
    }

    private void recordDependency(@NotNull SelectionModel model, @NotNull RevCommit from, @NotNull RevCommit to) {
        model.move(CommitHash.fromNullableId(from.getId()), CommitHash.fromNullableId(to.getId()));
    }

    @NotNull
    private List commitsBefore(@NotNull List revs, @Nullable RevCommit cutoff) {
        if (cutoff != null) {
            int cutoffIndex = indexOfCommit(revs, cutoff);
            if (cutoffIndex == -1)
                return revs;

            List commits = revs.subList(0, cutoffIndex);

            return commits;
        } else {
            return revs;
        }
    }

    private int indexOfCommit(@NotNull List revs, @NotNull RevCommit cutoff) {
        for (int i = 0; i < revs.size(); i++) {
            RevCommit revCommit = (RevCommit) revs.get(i);
            if (sameId(revCommit, cutoff))
                return i;
        }

        // -1 makes commitsBefore return the whole list.
        return -1;
    }

    private boolean containsCommit(@NotNull List list, @NotNull RevCommit rev) {
        for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
            RevCommit revCommit = (RevCommit) iterator.next();

            if (sameId(revCommit, rev))
                return true;
        }

        return false;
    }

    private boolean sameId(@NotNull RevCommit a, @NotNull RevCommit b) {
        // Comparing object ids means two different RevCommit instances of the same commit count as
        // equal.
        return a.getId().equals(b.getId());
    }

    /**
     * Equal tree ids mean identical file content, whatever the messages or parents of the two
     * commits.
     */
    private boolean sameTree(@NotNull RevCommit a, @NotNull RevCommit b) {
        AnyObjectId treeA = a.getTree().getId();
        AnyObjectId treeB = b.getTree().getId();

        return treeA.equals(treeB);
    }

    @Nullable
    private Object lastElement(@NotNull List list) {
        // Returns null for an empty list, which pairCommits relies on to stop.
        if (list.size() == 0)
            return null;
        else
            return list.get(list.size() - 1);
    }
}
