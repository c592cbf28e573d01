package norterex;

/**
 * GMDOC IdleCallback.
 */
public interface IdleCallback {
}
