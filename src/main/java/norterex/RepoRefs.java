package norterex;

/**
 * Repo refs.
 */
public class RepoRefs {
}
