package norterex;

/**
 * Node entry.
 */
public interface NodeEntry {
}
