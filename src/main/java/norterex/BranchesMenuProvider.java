package norterex;

/**
 * A branches menu provider, as used by MercurialRepositoryView.
 */
public class BranchesMenuProvider {
}
