package norterex;

/**
 * GMDOC IssueContext.
 */
public class IssueContext {
}
