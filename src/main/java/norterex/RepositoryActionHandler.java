package norterex;

/**
 * Handles repository action.
 */
public class RepositoryActionHandler {
}
