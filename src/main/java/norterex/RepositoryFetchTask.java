package norterex;

/**
 * Task that handles repository fetch.
 */
public class RepositoryFetchTask {
}
