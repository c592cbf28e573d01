package norterex;

/**
 * GMDOC GitHubCommentsProvider.
 */
public class GitHubCommentsProvider {
}
