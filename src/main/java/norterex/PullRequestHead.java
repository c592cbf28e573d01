package norterex;

/**
 * Pull request head.
 */
public class PullRequestHead {
}
