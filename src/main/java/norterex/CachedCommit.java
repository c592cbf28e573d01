package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

/**
 * A commit parsed by a {@link CachedRevWalker}; besides the JGit data it keeps its key and one
 * value that a walk can store on it (the topological index while walking).
 */
public class CachedCommit extends RevCommit {
    private TextSource2 key;
    private long cachedValue = -1;

    public CachedCommit(@NotNull AnyObjectId id) {
        super(id);
    }

    @NotNull
    public TextSource2 getKey() {
        if (key == null) {
            key = ObjectIds.wrapId(this);
        }
        return key;
    }

    public long getCachedValue() {
        return cachedValue;
    }

    public void setCachedValue(long cachedValue) {
        this.cachedValue = cachedValue;
    }

    /**
     * The commit's place in the log's time order: its topological index, which the walk stores
     * as the value and which lies above that of every ancestor, even one committed in the same
     * second.
     */
    public long getTimestamp() {
        return cachedValue;
    }

    /**
     * The keys of the commit's parents, in parent order.
     */
    @NotNull
    public static TextSource2[] toObjectKeys(@NotNull CachedCommit commit) {
        TextSource2[] keys = new TextSource2[commit.getParentCount()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = ObjectIds.wrapId(commit.getParent(i));
        }
        return keys;
    }
}
