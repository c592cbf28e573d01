package norterex;

/**
 * Repository key.
 */
public class RepositoryKey {
}
