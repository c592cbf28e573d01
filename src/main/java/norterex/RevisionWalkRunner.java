package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a path history walk ({@link HistoryLogWalker}) over the commit cache and hands each commit
 * it reaches to a handler as a {@link CommitSnapshot}, until the handler returns false or the walk
 * ends.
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
     * as parents the commits the walk queued from it, which are reported later on, and holds one
     * entry per followed path. The arguments from detectRenames to parentMode are those of
     * {@link HistoryLogWalker}.
     */
    public void runLog(@NotNull List sources, boolean detectRenames, boolean dropUnmatchedAdditions, int maxSearchDepth,
                       @NotNull ParentMode parentMode, @NotNull GitRepository2 repository, @NotNull LogEntryHandler4 handler,
                       @NotNull CancellationCheck cancellationCheck) {
        this.queryRunner.runQuery(cache -> {
            HistoryLogWalker walker = new HistoryLogWalker(parentMode, AnnotatedCommit2::new, detectRenames, dropUnmatchedAdditions, maxSearchDepth);
            walker.walkCommits(repository, cache, sources, (commit, entries, parents, changed) -> {
                AnnotatedCommit2 current = (AnnotatedCommit2) commit;
                TextSource2[] parentIds = new TextSource2[parents.size()];
                for (int i = 0; i < parentIds.length; i++) {
                    parentIds[i] = ObjectIds.wrapId((AnnotatedCommit2) parents.get(i));
                }
                // The walk collects no branch information.
                CommitSnapshot snapshot = new CommitSnapshot(ObjectIds.wrapId(current), current.getTime(), parentIds, entries,
                                                             current, Collections.emptySet());
                return handler.handleLogEntry(snapshot);
            }, cancellationCheck);
        });
    }
}
