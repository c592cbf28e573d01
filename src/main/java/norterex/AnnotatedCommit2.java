/*
 * RevCommit subtype carrying the walk's tracked path states and an ordering time that stays -1
 * until CommitQueue sets it.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

public class AnnotatedCommit2 extends RevCommit {
    PathState[] pathStates = new PathState[0];
    long commitTime = -1L;

    public AnnotatedCommit2(AnyObjectId id) {
        super(id);
    }

    public long getTime() {
        return this.commitTime;
    }
}
