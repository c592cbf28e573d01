package norterex;

/**
 * GMDOC LogTarget.
 */
public class LogTarget {
}
