package norterex;

/**
 * Operation that handles pull request item.
 */
public class PullRequestItemOperation {
}
