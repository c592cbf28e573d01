package norterex;

/**
 * Pull request info.
 */
public class PullRequestInfo {
}
