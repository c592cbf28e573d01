package norterex;

/**
 * GMDOC GitHubConfig.
 */
public class GitHubConfig {
}
