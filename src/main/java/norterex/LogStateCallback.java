package norterex;

/**
 * GMDOC LogStateCallback.
 */
public interface LogStateCallback {
}
