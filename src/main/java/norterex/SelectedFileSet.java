package norterex;

/**
 * Selected file set.
 */
public interface SelectedFileSet {
}
