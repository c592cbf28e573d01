package norterex;

/**
 * Single commit.
 */
public interface SingleCommit {
}
