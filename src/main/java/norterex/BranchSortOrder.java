package norterex;

/**
 * The branch sort order choices used by BranchBrowser.
 */
public enum BranchSortOrder {
}
