package norterex;

/**
 * GMDOC LogClientListener.
 */
public class LogClientListener {
}
