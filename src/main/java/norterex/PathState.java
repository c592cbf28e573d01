/*
 * One tracked path in one commit, with per-segment tree entries cached lazily and a link to its
 * parent-side state.
 */
package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;

class PathState {
    final String[] path;
    ObjectId[] blobIds;
    FileMode[] fileModes;
    Boolean modified;
    PathState renamedTo;

    public PathState(String[] path) {
        this.path = path;
    }
}
