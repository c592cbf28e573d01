package norterex;

/**
 * A branches listener, as used by MercurialRepositoryView.
 */
public class BranchesListener {
}
