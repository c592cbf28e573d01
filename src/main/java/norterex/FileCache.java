package norterex;

/**
 * A file cache.
 */
public class FileCache {
}
