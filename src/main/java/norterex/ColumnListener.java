package norterex;

/**
 * Notified of column changes.
 */
public interface ColumnListener {
}
