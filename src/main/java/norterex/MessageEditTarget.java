package norterex;

/**
 * GMDOC MessageEditTarget.
 */
public class MessageEditTarget {
}
