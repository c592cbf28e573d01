package norterex;

/**
 * A conflict info.
 */
public interface ConflictInfo {
}
