package norterex;

/**
 * Provides repository trees.
 */
public class RepositoryTreeProvider {
}
