package norterex;

/**
 * Handles repository.
 */
public class RepositoryHandler {
}
