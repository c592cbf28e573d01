package norterex;

/**
 * A conflict file set.
 */
public interface ConflictFileSet {
}
