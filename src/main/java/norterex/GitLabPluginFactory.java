/*
 * Plugs GitLab support into the pull-request factory contract by supplying GitLab merge-request
 * labels and icons. It decides availability from the repository's configuration and recognises
 * GitLab remotes by URL. For each request it builds a GitLabProjectRefresher as the callback.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GitLabPluginFactory implements PrRequestFactory {

    @Override
    public LabelSet getLabels() {
        return MergeRequestTerms.GITLAB;
    }

    @NotNull
    @Override
    public PullRequestCallback create(final GitRepoSnapshot repository, final boolean fresh, final Set allowedRepositories, final EnvironmentFactory environmentFactory, final PrCommentsManager commentsManager, final ServiceContext sc, final DialogParent dialogParent) {
        // The refresher receives the repository, comments manager, fresh flag, allowed
        // repositories, service context and dialog parent.
        return new GitLabProjectRefresher(repository, commentsManager, fresh, allowedRepositories, sc, dialogParent);
    }

    @Override
    public boolean isAvailable(@NotNull final GitRepoSnapshot repository, @NotNull final ServiceContext serviceContext) {
        // This factory reports GitLab as available exactly when the shared configuration check
        // passes.
        return AbstractGitLabCommand.isConfigured(repository, serviceContext);
    }

    @Override
    public boolean supportsRemote(@NotNull final RemoteInfo url) {
        return GitLabPullRequestProvider.hasGitLabUrl(url);
    }

    @Override
    public IconSet getIcons() {
        return GitLabPullRequestProvider.DEFAULT_SETTINGS;
    }

}
