package norterex;

/**
 * Creates the queries that find the GitHub pull requests of the commits shown in the log.
 */
public class GitHubResultQueryFactory {
}
