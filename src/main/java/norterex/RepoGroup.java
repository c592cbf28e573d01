package norterex;

/**
 * Repo group.
 */
public class RepoGroup {
}
