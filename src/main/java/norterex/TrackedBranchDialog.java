package norterex;

/**
 * Tracked branch dialog.
 */
public class TrackedBranchDialog {
}
