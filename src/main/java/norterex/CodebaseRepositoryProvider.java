package norterex;

/**
 * Provides the codebase repository.
 */
public interface CodebaseRepositoryProvider {
}
