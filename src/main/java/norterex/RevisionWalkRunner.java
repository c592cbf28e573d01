package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a path history walk ({@link HistoryLogWalker}) over the commit cache and hands each commit
 * that changes a path to a handler as a {@link CommitSnapshot}, until the handler returns false or
 * the walk ends.
 */
public final class RevisionWalkRunner {
    @NotNull
    private final QueryRunner queryRunner;

    /**
     * @param queryRunner gives the walk the commit cache, whose ordering values become the
     *                    snapshots' times
     */
    public RevisionWalkRunner(@NotNull QueryRunner queryRunner) {
        this.queryRunner = queryRunner;
    }

    /**
     * Walks back from the given paths ({@link SourcedPath}s: commit and path). Each snapshot lists
     * as parents the nearest commits behind it that change a path, which are reported later on,
     * and holds one entry per followed path. The arguments from detectRenames to parentMode are those of
     * {@link HistoryLogWalker}.
     */
    public void runLog(@NotNull List sources, boolean detectRenames, boolean dropUnmatchedAdditions, int maxSearchDepth,
                       @NotNull ParentMode parentMode, @NotNull GitRepository2 repository, @NotNull CommitSnapshotHandler handler,
                       @NotNull CancellationCheck cancellationCheck) {
        this.queryRunner.runQuery(cache -> {
            HistoryLogWalker walker = new HistoryLogWalker(parentMode, AnnotatedCommit2::new, detectRenames, dropUnmatchedAdditions, maxSearchDepth);
            // The walk passes every commit on the way; the log holds those that change a path, each
            // linked to the nearest such commits behind it.
            List<Object[]> changedCommits = new ArrayList<>();
            Map<AnnotatedCommit2, List> passedCommits = new HashMap<>();
            walker.walkCommits(repository, cache, sources, (commit, entries, parents, changed) -> {
                if (changed) {
                    changedCommits.add(new Object[] {commit, entries, parents});
                } else {
                    passedCommits.put((AnnotatedCommit2) commit, parents);
                }
                return true;
            }, cancellationCheck);
            for (Object[] changed : changedCommits) {
                AnnotatedCommit2 current = (AnnotatedCommit2) changed[0];
                Set<TextSource2> parentIds = new LinkedHashSet<>();
                Deque<AnnotatedCommit2> parents = new ArrayDeque<>((List<AnnotatedCommit2>) changed[2]);
                Set<AnnotatedCommit2> seen = new HashSet<>();
                while (!parents.isEmpty()) {
                    AnnotatedCommit2 parent = parents.removeFirst();
                    if (!seen.add(parent)) {
                        continue;
                    }
                    if (passedCommits.containsKey(parent)) {
                        parents.addAll((List<AnnotatedCommit2>) passedCommits.get(parent));
                    } else {
                        parentIds.add(ObjectIds.wrapId(parent));
                    }
                }
                // The walk collects no branch information.
                CommitSnapshot snapshot = new CommitSnapshot(ObjectIds.wrapId(current), current.getTime(), parentIds.toArray(new TextSource2[0]),
                                                             (TreeEntry[]) changed[1], current, Collections.emptySet());
                if (!handler.handleLogEntry(snapshot)) {
                    return;
                }
            }
        });
    }
}
