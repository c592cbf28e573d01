package norterex;

/**
 * A branch reset tracking action, as used by ContextBinder.
 */
public class BranchResetTrackingAction {
}
