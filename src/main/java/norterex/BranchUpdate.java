package norterex;

/**
 * A branch update, as used by BranchBrowser.
 */
public class BranchUpdate {
}
