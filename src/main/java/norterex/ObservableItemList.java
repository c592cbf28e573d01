package norterex;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A list of table items that tells its registered callbacks whenever its content changes, so
 * that bound tables and settings pages can refresh.
 */
public class ObservableItemList extends AbstractList {
    private final List items;
    private final List<ChangeCallback> callbacks = new ArrayList<>();
    private int updateDepth;
    private boolean changedDuringUpdate;
    private final TreeMonitor updateGuard = new TreeMonitor() {
        @Override
        public void beginUpdate() {
            updateDepth++;
        }

        @Override
        public void endUpdate() {
            updateDepth--;
            if (updateDepth == 0 && changedDuringUpdate) {
                changedDuringUpdate = false;
                fireUpdate();
            }
        }
    };

    public ObservableItemList() {
        this.items = new ArrayList();
    }

    /**
     * Starts with a copy of the given items.
     */
    public ObservableItemList(@NotNull Collection items) {
        this.items = new ArrayList(items);
    }

    public void addCallback(@NotNull ChangeCallback callback) {
        this.callbacks.add(callback);
    }

    public void removeCallback(@NotNull ChangeCallback callback) {
        this.callbacks.remove(callback);
    }

    @Override
    public Object get(int index) {
        return this.items.get(index);
    }

    @Override
    public int size() {
        return this.items.size();
    }

    @Override
    public Object set(int index, Object item) {
        Object old = this.items.set(index, item);
        fireUpdate();
        return old;
    }

    @Override
    public void add(int index, Object item) {
        this.items.add(index, item);
        fireUpdate();
    }

    @Override
    public Object remove(int index) {
        Object old = this.items.remove(index);
        fireUpdate();
        return old;
    }

    // The bulk operations change the list first and notify once.

    @Override
    public boolean addAll(Collection c) {
        return addAll(this.items.size(), c);
    }

    @Override
    public boolean addAll(int index, Collection c) {
        boolean changed = this.items.addAll(index, c);
        if (changed) {
            fireUpdate();
        }
        return changed;
    }

    @Override
    public boolean removeAll(Collection c) {
        boolean changed = this.items.removeAll(c);
        if (changed) {
            fireUpdate();
        }
        return changed;
    }

    @Override
    public boolean retainAll(Collection c) {
        boolean changed = this.items.retainAll(c);
        if (changed) {
            fireUpdate();
        }
        return changed;
    }

    @Override
    public void clear() {
        if (!this.items.isEmpty()) {
            this.items.clear();
            fireUpdate();
        }
    }

    /**
     * Groups changes: while an update is open, the callbacks are told once, when the outermost
     * update ends, and only if the content changed meanwhile.
     */
    @NotNull
    public TreeMonitor getUpdateGuard() {
        return this.updateGuard;
    }

    /**
     * Tells the callbacks that the content changed, or, while an update is open, when it ends.
     */
    public void fireUpdate() {
        if (this.updateDepth > 0) {
            this.changedDuringUpdate = true;
            return;
        }
        // A copy, so that a callback may remove itself while being called.
        for (ChangeCallback callback : new ArrayList<>(this.callbacks)) {
            callback.handleChange();
        }
    }
}
