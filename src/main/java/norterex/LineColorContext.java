package norterex;

/**
 * GMDOC LineColorContext.
 */
public class LineColorContext {
}
