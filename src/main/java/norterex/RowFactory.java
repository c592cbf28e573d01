package norterex;

/**
 * Creates rows.
 */
public class RowFactory {
}
