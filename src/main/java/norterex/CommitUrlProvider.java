package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the web link of a commit on its hosting server.
 */
public interface CommitUrlProvider {
    void addListener(@NotNull SelectionRefreshListener listener);

    /**
     * The link to the commit, or null when it cannot be linked.
     */
    @Nullable
    String linkFor(@NotNull TextSource2 commit);
}
