package norterex;

/**
 * Repository state source.
 */
public class RepositoryStateSource {
}
