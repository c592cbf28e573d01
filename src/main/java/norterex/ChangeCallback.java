package norterex;

/**
 * Called back to handle change.
 */
public interface ChangeCallback {
}
