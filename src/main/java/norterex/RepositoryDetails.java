package norterex;

/**
 * Repository details.
 */
public class RepositoryDetails {
}
