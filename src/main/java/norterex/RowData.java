package norterex;

/**
 * Row data.
 */
public class RowData {
}
