package norterex;

/**
 * Repository files.
 */
public class RepositoryFiles {
}
