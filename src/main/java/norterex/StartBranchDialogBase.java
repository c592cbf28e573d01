package norterex;

/**
 * Start branch dialog base.
 */
public interface StartBranchDialogBase {
}
