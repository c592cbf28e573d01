package norterex;

/**
 * Provides the file system.
 */
public interface FileSystemProvider {
}
