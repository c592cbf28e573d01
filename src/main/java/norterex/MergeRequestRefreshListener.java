/*
 * Passes merge requests delivered to this callback on to the refresher's comments manager for its
 * repository. The setComments call is scheduled through UiThread.asyncExecUnless, with the manager
 * also passed as the second argument.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class MergeRequestRefreshListener implements MergeRequestCallback {

    final GitLabProjectRefresher refresher;

    MergeRequestRefreshListener(GitLabProjectRefresher refresher) {
        this.refresher = refresher;
    }

    @Override
    public void onMergeRequests(@NotNull final List mergeRequests) {
        UiThread.asyncExecUnless(() -> refresher.manager.setComments(refresher.repository, mergeRequests, false, null), refresher.manager);
    }

}
