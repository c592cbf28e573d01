package norterex;

/**
 * Repo root.
 */
public class RepoRoot {
}
