/*
 * Plugs GitHub pull request refreshing into the host: it supplies labels and icons, reports
 * whether a repository is configured or a remote is on GitHub, and builds a
 * GitHubProjectRefresher.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RefresherFactory implements PrRequestFactory {
    @Override
    public LabelSet getLabels() {
        return GitHubPullRequests.gitHubPullRequest;
    }

    @Override
    @NotNull
    public PullRequestCallback create(GitRepoSnapshot repository2, boolean b, Set set, EnvironmentFactory environmentFactory, PrCommentsManager prCommentsManager, ServiceContext serviceContext, DialogParent dialogParent) {
        // b becomes the refresher's force flag, which also enables failure messages, and set
        // becomes its repository filter, where null means all repositories.
        return new GitHubProjectRefresher(repository2, prCommentsManager, b, set, serviceContext, dialogParent);
    }

    @Override
    public boolean isAvailable(@NotNull GitRepoSnapshot repository2, @NotNull ServiceContext serviceContext) {
        return GitHubAction.isConfigured(repository2, serviceContext);
    }

    @Override
    public boolean supportsRemote(@NotNull RemoteInfo remoteInfo) {
        return GithubRepositoryHost.hasGithubRemote(remoteInfo);
    }

    @Override
    public IconSet getIcons() {
        return GithubRepositoryHost.DESCRIPTOR;
    }
}
