package norterex;

/**
 * Repository session.
 */
public class RepositorySession {
}
