package norterex;

/**
 * GMDOC LineSet.
 */
public class LineSet {
}
