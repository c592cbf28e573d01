/*
 * Forwards each partial pull request list from BitbucketRepoRefresh.fetchPullRequests to the
 * owning ProjectRefresh's comments manager. The call is scheduled through
 * UiThread.asyncExecUnless, always with the truncated flag false.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class ProjectRefreshListener implements PullRequestListener {
  final ProjectRefresh owner;

  ProjectRefreshListener(ProjectRefresh owner) {
    this.owner = owner;
  }

  @Override
  public void accept(@NotNull List list) {
    if (list == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
    } else {
      UiThread.asyncExecUnless(() -> {
        if (list == null) {
          throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        } else {
          this.owner.callback.setComments(this.owner.connection, list, false, null);
        }
      }, this.owner.callback);
    }
  }
}
