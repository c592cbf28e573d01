package norterex;

/**
 * GMDOC LogTreeAdapter.
 */
public class LogTreeAdapter {
}
