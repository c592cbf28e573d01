package norterex;

/**
 * The visibility values.
 */
public enum Visibility {
	visible, invisible_unchanged, invisible_modified, invisible_ignored
}
