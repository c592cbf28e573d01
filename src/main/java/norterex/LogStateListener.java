package norterex;

/**
 * GMDOC LogStateListener.
 */
public class LogStateListener {
}
