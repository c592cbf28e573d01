package norterex;

/**
 * GMDOC GitHubRepositoryData.
 */
public class GitHubRepositoryData {
}
