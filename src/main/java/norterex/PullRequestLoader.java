package norterex;

/**
 * Pull request loader.
 */
public class PullRequestLoader {
}
