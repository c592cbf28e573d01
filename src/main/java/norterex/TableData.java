package norterex;

/**
 * Table data.
 */
public interface TableData {
}
