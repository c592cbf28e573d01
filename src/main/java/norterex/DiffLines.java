package norterex;

/**
 * A diff lines.
 */
public interface DiffLines {
}
