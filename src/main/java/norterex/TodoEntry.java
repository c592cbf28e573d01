package norterex;

/**
 * Todo entry.
 */
public interface TodoEntry {
}
