package norterex;

/**
 * Updates issues on the JIRA server, e.g. resolves them, and tells which statuses count as
 * resolved.
 */
public class IssueUpdater {
}
