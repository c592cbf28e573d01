package norterex;

/**
 * A file access.
 */
public interface FileAccess {
}
