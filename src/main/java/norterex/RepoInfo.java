package norterex;

/**
 * Repo info.
 */
public class RepoInfo {
}
