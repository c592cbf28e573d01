package norterex;

/**
 * Size hint.
 */
public interface SizeHint {
}
