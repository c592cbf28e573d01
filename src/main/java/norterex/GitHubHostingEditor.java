package norterex;

/**
 * Edits the settings of a GitHub hosting account and takes the token generated for it.
 */
public class GitHubHostingEditor {
}
