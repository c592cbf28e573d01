package norterex;

/**
 * Row item.
 */
public class RowItem {
}
