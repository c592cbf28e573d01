/*
 * Walks commits as a JGit RevWalk, but creates each commit through the object held in the walker's
 * callback field. That object's result is cast to RevCommit.
 */
package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

class CommitWalk extends RevWalk {

    CommitWalk(CommitHistoryWalker callback, ObjectReader reader) {

        super(reader);
        this.callback = callback;
    }

    final CommitHistoryWalker callback;

    @Override
    protected RevCommit createCommit(AnyObjectId id) {

        // A result that is not a RevCommit makes this cast throw ClassCastException.
        return (RevCommit) this.callback.callback.createCommit(id);
    }

}
