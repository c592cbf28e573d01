package norterex;

/**
 * A diff row.
 */
public interface DiffRow {
}
