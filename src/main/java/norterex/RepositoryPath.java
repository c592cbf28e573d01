package norterex;

/**
 * Repository path.
 */
public class RepositoryPath {
}
