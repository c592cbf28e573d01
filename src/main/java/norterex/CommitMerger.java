package norterex;

import java.io.IOException;
import java.util.List;

import org.eclipse.jgit.merge.MergeStrategy;
import org.eclipse.jgit.merge.ThreeWayMerger;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

/**
 * Computes the tree of a commit that is rewritten onto new parents: the changes the commit made
 * against its old parents are merged, in memory, into the tree of the new parents.
 */
final class CommitMerger {

    private CommitMerger() {
    }

    /**
     * With unchanged parents the commit keeps its own tree. Otherwise the commit's tree is merged
     * into the first new parent, with the first old parent as base; a merge with conflicts fails
     * with ProcessFailedException, so the caller can fall back to a rebase in the work tree.
     *
     * @param sourceParents the old parents of the commit, as CommitHash
     * @param targetParents the new parents of the commit, as CommitHash
     * @param handler the merge handler of the rewrite; the merge here runs in memory without it
     * @return the tree for the rewritten commit
     */
    @NotNull
    static CommitHash merge(@NotNull GitSvnRepository repository, @NotNull RevCommit commit, @NotNull List sourceParents,
                            @NotNull List targetParents, @NotNull MergeHandler handler) throws IOException, ProcessFailedException {
        if (sourceParents.equals(targetParents) || targetParents.isEmpty()) {
            return CommitHash.fromId(commit.getTree());
        }

        ThreeWayMerger merger = MergeStrategy.RESOLVE.newMerger(repository.getRepository(), true);
        if (!sourceParents.isEmpty()) {
            merger.setBase(((CommitHash) sourceParents.get(0)).getObjectId());
        }
        CommitHash ours = (CommitHash) targetParents.get(0);
        if (!merger.merge(ours.getObjectId(), commit)) {
            throw new ProcessFailedException("Applying " + commit.getName() + " onto " + ours + " gives conflicts");
        }
        return CommitHash.fromId(merger.getResultTreeId());
    }
}
