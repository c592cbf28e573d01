package norterex;

/**
 * The settings of a GitHub hosting provider entry: server addresses, user and access token.
 */
public class GitHubRepository {
}
