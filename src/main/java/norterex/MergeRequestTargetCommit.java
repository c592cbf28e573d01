package norterex;

/**
 * GMDOC MergeRequestTargetCommit.
 */
public class MergeRequestTargetCommit {
}
