package norterex;

/**
 * A file set.
 */
public interface FileSet {
}
