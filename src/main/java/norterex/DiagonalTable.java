package norterex;

/**
 * A diagonal table.
 */
public class DiagonalTable {
}
