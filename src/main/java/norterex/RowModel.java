package norterex;

/**
 * Model of row.
 */
public class RowModel {
}
