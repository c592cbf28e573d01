/*
 * Receives pull request items while a pull request list is read.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PullRequestListListener {

	void onPullRequests(@NotNull List pullRequests);

}
