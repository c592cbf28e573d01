/*
 * Holds a selection-listener list and a change-listener list tied to one non-null key, and
 * connects them to a branch browser. bind registers a bridge that fires the selection listeners
 * with the key, plus a change adapter built on this hub.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SelectionHub {
    final ListenerList selectionListeners;
    final ListenerList changeListeners;
    final Object key;
    
    public SelectionHub(@NotNull Object key) {
        super();
        // The key is required because selection listeners are fired with it.
        if (key == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        this.selectionListeners = new ListenerList();
        this.changeListeners = new ListenerList();
        this.key = key;
    }
    
    public void addSelectionListener(DateChangeListener listener) {
        selectionListeners.add(listener);
    }
    
    public void addChangeListener(DateChangeListener listener) {
        changeListeners.add(listener);
    }
    
    public void removeSelectionListener(DateChangeListener listener) {
        selectionListeners.remove(listener);
    }
    
    public void bind(BranchBrowser view) {
        view.addPanel(new SelectionBridge(this));
        view.addContentListener(new TreeChangeListener2(this));
    }
}
