package norterex;

/**
 * Base of every two button callback.
 */
public abstract class TwoButtonCallback {
}
