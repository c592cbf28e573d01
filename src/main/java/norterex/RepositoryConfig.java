package norterex;

/**
 * Repository config.
 */
public class RepositoryConfig {
}
