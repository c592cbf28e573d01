package norterex;

/**
 * Asks which JIRA issues to resolve and with which resolution and fix version.
 */
public class JiraResolveDialog {
}
