package norterex;

/**
 * Repo tree.
 */
public class RepoTree {
}
