package norterex;

/**
 * A branch page, as used by HostingCommentProvider.
 */
public class BranchPage {
}
