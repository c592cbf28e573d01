package norterex;

/**
 * Handles repository filter.
 */
public class RepositoryFilterHandler {
}
