package norterex;

/**
 * Provides repository managers.
 */
public class RepositoryManagerProvider {
}
