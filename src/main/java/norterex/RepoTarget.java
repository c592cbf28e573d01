package norterex;

/**
 * Repo target.
 */
public class RepoTarget {
}
