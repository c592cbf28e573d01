package norterex;

/**
 * Ref row.
 */
public class RefRow {
}
