package norterex;

/**
 * Tree table synchronizer.
 */
public class TreeTableSynchronizer {
}
