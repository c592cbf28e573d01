/*
 * Callback that DialogStack.fireChanged invokes on each registered listener.
 */
package norterex;

public interface DialogStackListener {
    void onChanged();
}
