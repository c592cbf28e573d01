package norterex;

/**
 * Stores repositorys.
 */
public class RepositoryStore {
}
