package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link RevCommit} that also serves as an {@link AnnotateCommit},
 * caching its parents as an array.
 */
class CommitWithParents extends RevCommit implements AnnotateCommit {

    /**
     * Filled on the first getParents call and returned unchanged afterwards.
     */
    private CommitWithParents[] parents;

    public CommitWithParents(AnyObjectId id) {
        super(id);
    }

    @Override
    public TextSource2 getCommitKey() {
        return ObjectIds.wrapAnyId(this);
    }

    @Override
    public AnyObjectId getObjectId() {
        return this.toObjectId();
    }

    @Override
    public ObjectId getTreeId() {
        return super.getTree();
    }

    @Override
    public GitCommitInfo getFileState(@Nullable TextResolver taskHandler) {
        return ObjectResolver.commitInfo(this, taskHandler);
    }

    @Override
    public CommitWithParents[] getParents() {
        // Copied only once, so every caller gets the same array; changing its elements changes
        // what later calls return.
        if (parents == null) {
            // JGit asks this while it parses the commit and parses the parents only on null, so
            // nothing is copied (or kept) before the walk has set them.
            if (super.getParents() == null) {
                return null;
            }
            // The cast expects copyParents to return a CommitWithParents array; any other array
            // type throws ClassCastException.
            parents = (CommitWithParents[]) TopoCommits.copyParents(this);
        }

        return parents;
    }

}
