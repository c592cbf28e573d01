package norterex;

/**
 * Root paths config.
 */
public class RootPathsConfig {
}
