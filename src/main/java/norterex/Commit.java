package norterex;

/**
 * A commit.
 */
public interface Commit {
}
