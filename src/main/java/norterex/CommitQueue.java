/*
 * Holds commits waiting to be walked, ordered newest first by commitTime; poll takes the head and
 * returns null once the list is empty.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class CommitQueue {
    private final List queue = new ArrayList();
    private final NodeCache2 cache;
    private final Comparator comparator;

    public CommitQueue(NodeCache2 cache) {
        this.cache = cache;
        // newest first
        this.comparator = (Comparator<AnnotatedCommit2>) (o1, o2) -> {
            return -Long.compare(o1.commitTime, o2.commitTime);
        };
    }

    public void add(AnnotatedCommit2 commit) {
        // -1 marks a time not yet known, so it is fetched from the cache once and then kept on the
        // commit.
        if(commit.commitTime == -1L) {
            commit.commitTime = this.cache.require(commit).getLimit();
        }

        CollectionUtils.insertSorted(this.queue, commit, this.comparator, false);
    }

    public @Nullable AnnotatedCommit2 poll() {
        return this.queue.size() > 0?(AnnotatedCommit2)this.queue.remove(0):null;
    }
}
