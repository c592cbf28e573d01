/*
 * Forwards each pull request list loaded during a refresh to the refresher's comments manager on
 * the UI thread, without waiting, and marks it as not truncated.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class PullRequestLoadListener implements PullRequestListListener {
    final GitHubProjectRefresher refresher;

    PullRequestLoadListener(GitHubProjectRefresher pullRequestRefresher2) {
        this.refresher = pullRequestRefresher2;
    }

    @Override
    public void onPullRequests(@NotNull List list) {
        UiThread.asyncExecUnless(() -> this.refresher.listener.setComments(this.refresher.repository, list, false, null), this.refresher.listener);
    }
}
