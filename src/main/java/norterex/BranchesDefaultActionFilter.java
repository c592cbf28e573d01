package norterex;

/**
 * A branches default action filter, as used by MercurialRepositoryView.
 */
public class BranchesDefaultActionFilter {
}
