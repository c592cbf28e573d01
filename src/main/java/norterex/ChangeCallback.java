package norterex;

/**
 * Called back when something it watches has changed.
 */
public interface ChangeCallback {
    void handleChange();
}
