package norterex;

/**
 * The issue tracker settings that a commit message page offers issues from.
 */
public class IssueContext {
}
