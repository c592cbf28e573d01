package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Condition used to filter revisions when the graph is loaded.
 */
public interface RevisionMatcher {

    /**
     * True if the given revision satisfies the condition.
     *
     * @param revision the revision
     * @param repo the raw repo
     * @param token cancellation token
     * @return true if the revision matches
     */
    boolean doesMatch(@NotNull GraphRevision revision, @NotNull HgRepository repo, CancelToken token);
}
