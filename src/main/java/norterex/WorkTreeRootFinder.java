package norterex;

/**
 * Work tree root finder.
 */
public interface WorkTreeRootFinder {
}
