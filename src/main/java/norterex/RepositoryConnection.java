package norterex;

/**
 * Repository connection.
 */
public class RepositoryConnection {
}
