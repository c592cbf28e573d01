package norterex;

/**
 * Called back to handle close.
 */
public class CloseCallback {
}
