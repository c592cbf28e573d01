package norterex;

/**
 * Continues a commit once the JIRA issues it refers to have been checked for resolving.
 */
public class JiraResolveCallback {
}
