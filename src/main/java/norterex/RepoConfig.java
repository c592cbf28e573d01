package norterex;

/**
 * Repo config.
 */
public class RepoConfig {
}
