package norterex;

/**
 * Base of every start branch dialog.
 */
public abstract class StartBranchDialog {
}
