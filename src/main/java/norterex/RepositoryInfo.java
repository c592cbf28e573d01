package norterex;

/**
 * Repository info.
 */
public class RepositoryInfo {
}
