package norterex;

/**
 * GMDOC LogStateCallback.
 */
public class LogStateCallback {
}
