package norterex;

/**
 * Tree change set.
 */
public interface TreeChangeSet {
}
