package norterex;

/**
 * Callback for changes announced by the dialog stack.
 */
public interface ChangeListener3 {
    void onChanged();
}
