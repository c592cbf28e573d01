package norterex;

/**
 * A branch visitor, as passed to CommitDialog2.
 */
public interface BranchVisitor {
}
