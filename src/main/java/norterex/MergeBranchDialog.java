package norterex;

/**
 * GMDOC MergeBranchDialog.
 */
public class MergeBranchDialog {
}
