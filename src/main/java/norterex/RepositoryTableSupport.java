package norterex;

/**
 * Repository table support.
 */
public class RepositoryTableSupport {
}
