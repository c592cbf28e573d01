package norterex;

/**
 * A branches selection provider, as used by MercurialRepositoryView.
 */
public class BranchesSelectionProvider {
}
