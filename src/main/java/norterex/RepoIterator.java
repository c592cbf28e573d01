package norterex;

/**
 * Repo iterator.
 */
public class RepoIterator {
}
