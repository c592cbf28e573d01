package norterex;

/**
 * GMDOC LogCounter.
 */
public class LogCounter {
}
