package norterex;

/**
 * A cached commit.
 */
public interface CachedCommit {
}
