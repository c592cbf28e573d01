package norterex;

/**
 * Loads the comments of GitHub pull requests and commits for the review view.
 */
public class GitHubCommentsProvider {
}
