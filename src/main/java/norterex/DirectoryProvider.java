package norterex;

/**
 * Provides the directory.
 */
public interface DirectoryProvider {
}
