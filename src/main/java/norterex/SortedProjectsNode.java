package norterex;

/**
 * Sorted projects node.
 */
public interface SortedProjectsNode {
}
