package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

/**
 * RevWalk that counts the commits it creates and builds each one as a RevCommitEntry.
 */
class CountingRevWalk extends RevWalk {
    private int createdCount;

    public CountingRevWalk(GitRepositoryHandle repo) {
        super(repo.getRepository());
    }

    protected RevCommit createCommit(AnyObjectId id) {
        ++this.createdCount;
        return new RevCommitEntry(id);
    }

    public int getCreatedCount() {
        return this.createdCount;
    }
}
