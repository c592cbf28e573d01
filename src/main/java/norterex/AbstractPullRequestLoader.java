package norterex;

/**
 * Base class of abstract pull request loaders; extended by BitbucketRepoRefresh, MergeRequestRefresher and PullRequestRefresher3.
 */
public abstract class AbstractPullRequestLoader {
}
