package norterex;

/**
 * GMDOC IssueUpdater.
 */
public class IssueUpdater {
}
