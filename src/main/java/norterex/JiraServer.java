package norterex;

/**
 * A JIRA server that commit messages refer to.
 */
public class JiraServer {
}
