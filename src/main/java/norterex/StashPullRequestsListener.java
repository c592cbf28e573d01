package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the complete pull request list once all pages have been read.
 */
public interface StashPullRequestsListener
{
	public void notifyPullRequestsRead(@NotNull List pullRequests);
}
