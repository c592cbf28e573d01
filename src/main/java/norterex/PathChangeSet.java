package norterex;

/**
 * Path change set.
 */
public class PathChangeSet {
}
