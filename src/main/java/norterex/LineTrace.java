package norterex;

/**
 * GMDOC LineTrace.
 */
public class LineTrace {
}
