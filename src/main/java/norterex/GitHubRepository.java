package norterex;

/**
 * GMDOC GitHubRepository.
 */
public class GitHubRepository {
}
