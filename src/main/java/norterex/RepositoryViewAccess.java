package norterex;

/**
 * Repository view access.
 */
public class RepositoryViewAccess {
}
