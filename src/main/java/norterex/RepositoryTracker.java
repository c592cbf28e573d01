package norterex;

/**
 * Repository tracker.
 */
public class RepositoryTracker {
}
