package norterex;

/**
 * A branch set, as used by PullRequestsPlugin.
 */
public class BranchSet {
}
