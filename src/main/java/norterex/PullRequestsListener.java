/*
 * Receives the pull requests a listing has read, once reading finishes.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PullRequestsListener {

    void notifyPullRequestsRead(@NotNull List<CommitInfo3> pullRequests);
}
