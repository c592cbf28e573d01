package norterex;

/**
 * A bitbucket repository api, as used by CommitFetcher and PullRequestPageHandler.
 */
public class BitbucketRepositoryApi {
}
