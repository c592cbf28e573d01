package norterex;

/**
 * A column spec.
 */
public class ColumnSpec2 {
}
