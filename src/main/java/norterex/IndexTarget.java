package norterex;

/**
 * The Index as the target of a revision selection.
 */
public class IndexTarget extends RevisionTarget {
}
