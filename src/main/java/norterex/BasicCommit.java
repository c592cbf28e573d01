package norterex;

/**
 * A basic commit, as used by GitHubRefreshTask and GithubCommentCollector.
 */
public class BasicCommit {
}
