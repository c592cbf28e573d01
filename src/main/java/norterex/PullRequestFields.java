package norterex;

/**
 * Pull request fields.
 */
public class PullRequestFields {
}
