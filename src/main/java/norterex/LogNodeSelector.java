package norterex;

/**
 * GMDOC LogNodeSelector.
 */
public class LogNodeSelector {
}
