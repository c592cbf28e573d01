package norterex;

/**
 * GMDOC LogProgressDisplay.
 */
public class LogProgressDisplay {
}
