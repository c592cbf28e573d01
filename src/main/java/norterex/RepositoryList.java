package norterex;

/**
 * Repository list.
 */
public class RepositoryList {
}
