package norterex;

/**
 * A commit id set.
 */
public class CommitIdSet {
}
