package norterex;

/**
 * Provides the executable.
 */
public class ExecutableProvider extends FileCache {
}
