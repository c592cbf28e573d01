package norterex;

/**
 * Adds the GitHub pull request commands to the context menu of the commit table.
 */
public class GitHubCommitMenuPopulator {
}
