package norterex;

/**
 * GMDOC GitHubCommitMenuPopulator.
 */
public class GitHubCommitMenuPopulator {
}
