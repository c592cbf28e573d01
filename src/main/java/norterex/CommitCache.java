package norterex;

/**
 * A commit cache.
 */
public class CommitCache {
}
