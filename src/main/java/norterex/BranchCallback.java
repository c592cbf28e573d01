package norterex;

/**
 * A branch callback, as passed to AbortOperationAction, AbortRebaseAction, AbstractCommitOperation and others.
 */
public interface BranchCallback {
}
