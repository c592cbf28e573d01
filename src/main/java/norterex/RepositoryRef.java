package norterex;

/**
 * Repository ref.
 */
public class RepositoryRef {
}
