package norterex;

/**
 * Row key.
 */
public class RowKey {
}
