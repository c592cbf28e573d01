package norterex;

/**
 * GMDOC GitHubHostingEditor.
 */
public class GitHubHostingEditor {
}
