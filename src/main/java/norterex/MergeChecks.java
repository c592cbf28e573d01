package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks made before a merge.
 */
final class MergeChecks {

    private MergeChecks() {
    }

    /**
     * A merge of the commit into HEAD can be a fast-forward when HEAD is on a branch, the commit is
     * not HEAD's commit itself and HEAD's commit is reachable from it, so the branch only has to
     * move forward.
     */
    static boolean isFastForward(@NotNull TextSource2 commitId, @Nullable BranchName headRef, @NotNull TextSource2 headCommitId, @NotNull GitRepositoryHandle repository) {
        if (headRef == null || commitId.equals(headCommitId)) {
            return false;
        }
        CommitReachability2 reachability = CommitReachability2.create(repository);
        reachability.addFrom(commitId);
        reachability.addTo(headCommitId);
        return reachability.reachesTarget(CancelToken.NEVER);
    }
}
