package norterex;

/**
 * Filter for repository.
 */
public class RepositoryFilter {
}
