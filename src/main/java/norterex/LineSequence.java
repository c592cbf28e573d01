package norterex;

/**
 * GMDOC LineSequence.
 */
public class LineSequence {
}
