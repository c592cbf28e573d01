/*
 * Mutable boolean that notifies its listeners, in the order they were added, whenever setValue
 * actually changes the value.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public final class ObservableBoolean {
    private final List<DateChangeListener> listeners = new ArrayList<DateChangeListener>();
    private boolean value;

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        // Assigning the current value returns early without notifying anyone.
        if (this.value == value) {
            return;
        }
        this.value = value;
        for (DateChangeListener listener : listeners) {
            listener.notifyChanged(this);
        }
    }

    public void addListener(DateChangeListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice.
        listeners.add(listener);
    }
}
