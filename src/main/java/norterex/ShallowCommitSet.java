/*
 * Holds the ids of a repository's shallow commits and strips the parents of any node whose id is
 * among them. fromRepository reads the ids through a new reader of the repository, and of wraps a
 * given set. An empty set is stored as null so that withoutParents skips the lookup.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

public class ShallowCommitSet {
    private final Set shallowCommitIds;

    @NotNull
    public static ShallowCommitSet fromRepository(GitRepository2 repository) {
        Set set = new HashSet();
        try {
            for (ObjectId id : repository.newReader().getShallowCommits()) {
                set.add(ObjectIds.wrapId(id));
            }
        } catch (IOException e) {
            // An IOException from the reader is wrapped in NorteRexException and thrown without
            // being declared.
            throw rethrow(new NorteRexException(e));
        }
        return new ShallowCommitSet(set);
    }

    public static ShallowCommitSet of(@NotNull Set ids) {
        return new ShallowCommitSet(ids);
    }

    private ShallowCommitSet(@NotNull Set ids) {
        this.shallowCommitIds = ids.size() > 0 ? ids : null;
    }

    @NotNull
    HistoryNode withoutParents(@NotNull HistoryNode node) {
        // The replacement node keeps the id and limit, has no parents and is not marked unlimited.
        if (shallowCommitIds != null && shallowCommitIds.contains(node.getNode())) {
            return HistoryNode.create(node.getNode(), new HashedObjectId[0], node.getLimit(), false);
        }

        return node;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
