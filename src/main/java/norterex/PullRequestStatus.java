package norterex;

/**
 * Pull request status.
 */
public class PullRequestStatus {
}
