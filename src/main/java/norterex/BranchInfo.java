package norterex;

/**
 * A branch info, as used by BranchItem, BranchList, EntryComparator and others.
 */
public class BranchInfo {
}
