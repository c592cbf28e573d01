package norterex;

/**
 * A file accessor.
 */
public class FileAccessor {
}
