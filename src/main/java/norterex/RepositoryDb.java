package norterex;

/**
 * The store of known repositories.
 */
public class RepositoryDb {
}
