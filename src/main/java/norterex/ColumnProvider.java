package norterex;

/**
 * Provides the column.
 */
public interface ColumnProvider {
}
