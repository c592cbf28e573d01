package norterex;

/**
 * Repository root.
 */
public class RepositoryRoot {
}
