package norterex;

/**
 * A line of a blame, with the commit it was last changed in.
 */
public class LineEntry {
}
