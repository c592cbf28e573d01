package norterex;

/**
 * Selected files.
 */
public interface SelectedFiles {
}
