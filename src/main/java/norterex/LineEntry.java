package norterex;

/**
 * GMDOC LineEntry.
 */
public class LineEntry {
}
