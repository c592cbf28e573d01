package norterex;

/**
 * GMDOC GitHubResultQueryFactory.
 */
public class GitHubResultQueryFactory {
}
