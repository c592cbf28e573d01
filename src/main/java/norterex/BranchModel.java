package norterex;

/**
 * A branch model, as used by BranchBrowser and BranchBrowserModelListener.
 */
public class BranchModel {
}
