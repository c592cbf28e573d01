package norterex;

/**
 * An account, as used by ConnectionPage, GenerateTokenAction3 and GitHubPanel.
 */
public class Account {
}
