package norterex;

/**
 * GMDOC IndexTarget.
 */
public class IndexTarget extends RevisionTarget {
}
