package norterex;

/**
 * A commit set.
 */
public class CommitSet {
}
