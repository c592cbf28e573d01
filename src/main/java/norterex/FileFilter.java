package norterex;

/**
 * A file filter.
 */
public interface FileFilter {
}
