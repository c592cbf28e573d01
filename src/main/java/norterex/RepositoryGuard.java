package norterex;

/**
 * Repository guard.
 */
public class RepositoryGuard {
}
