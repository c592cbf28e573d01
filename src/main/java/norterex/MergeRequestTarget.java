package norterex;

/**
 * GMDOC MergeRequestTarget.
 */
public class MergeRequestTarget {
}
