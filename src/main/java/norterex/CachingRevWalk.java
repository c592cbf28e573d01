/*
 * RevWalk whose commit objects come from the owning HistoryLogWalker's factory, which the walker
 * then casts to AnnotatedCommit2 for every parsed or parent commit.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

class CachingRevWalk extends RevWalk {
    final HistoryLogWalker owner;

    CachingRevWalk(HistoryLogWalker owner, ObjectReader reader) {
        super(reader);
        this.owner = owner;
    }

    protected RevCommit createCommit(AnyObjectId id) {
        return (RevCommit)this.owner.commitFactory.createCommit(id);
    }
}
