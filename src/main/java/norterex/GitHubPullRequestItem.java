/*
 * Pull request list entry pairing a repository id, a cached flag and the pull request's commit
 * info; the target and the anchor are views of the repository and of the commit info.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GitHubPullRequestItem extends PrItem {
    private final RepositoryId repository;
    private final boolean cached;
    private final CommitInfo3 pullRequest;

    @NotNull
    public static GitHubPullRequestItem create(@NotNull RepositoryId repositoryId, boolean b, @NotNull CommitInfo3 commitInfo3) {
        return new GitHubPullRequestItem(repositoryId, b, commitInfo3);
    }

    @NotNull
    public static List fetchPullRequests(@NotNull RefSource refSource) {
        return refSource.toRefCommits(BranchRefs2.listRefsWithPrefix("pulls", refSource));
    }

    private GitHubPullRequestItem(@NotNull RepositoryId repository, boolean cached, @NotNull CommitInfo3 pullRequest) {
        this.repository = repository;
        this.cached = cached;
        this.pullRequest = pullRequest;
    }

    @Override
    public boolean isActive() {
        return this.cached;
    }

    @NotNull
    public CommitInfo3 getPullRequest() {
        return this.pullRequest;
    }

    @NotNull
    public RepositoryId getRepository() {
        return this.repository;
    }

    @NotNull
    public RepositoryIdentity getTarget() {
        return getRepository();
    }

    @Override
    @NotNull
    public CommitAnchor getAnchor() {
        return getPullRequest();
    }
}
