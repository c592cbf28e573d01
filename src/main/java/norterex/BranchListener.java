package norterex;

/**
 * A branch listener, as passed to CloneAction, ConfirmResetTask, MoveSquashHandler and others.
 */
public interface BranchListener {
}
