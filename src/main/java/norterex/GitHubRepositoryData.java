package norterex;

/**
 * A repository as the GitHub API describes it: owner, name, clone addresses and default branch.
 */
public class GitHubRepositoryData {
}
