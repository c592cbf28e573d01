package norterex;

/**
 * A branch set tracking action, as used by ContextBinder.
 */
public class BranchSetTrackingAction {
}
