package norterex;

/**
 * The server of a GitHub account: its web and API addresses and the OAuth application used to log
 * in.
 */
public class GitHubConfig {
}
