package norterex;

/**
 * Repository set.
 */
public class RepositorySet {
}
