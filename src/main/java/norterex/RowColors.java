package norterex;

/**
 * Row colors.
 */
public class RowColors {
}
