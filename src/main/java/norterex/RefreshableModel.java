/*
 * Keeps a selection model in step with a GraphRootManager: listeners on the manager call update,
 * which recomputes roots and anchors for the default value, passes them to apply and notifies
 * listeners. Selection is read from the manager's NodeSet keys. A tree item is selected when its
 * key is present, while a group item is tri-state: true for its key, false for its NegatedPattern,
 * otherwise unset. setStates rewrites these keys and stores them back through setRoots.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RefreshableModel {

    public abstract boolean isEnabled();

    protected abstract void apply(RootAnchorPair value, GraphRootManager endPoints);

    protected abstract NodeKey toRef(@NotNull TreeItem2 item);

    protected abstract NodeKey toRef(@NotNull GroupItem item);

    @Nullable
    protected abstract IndexedValue2 getDefault();

    private final DateChangeListener addedListener;
    private final DateChangeListener removedListener;
    private final ListenerList listeners = new ListenerList();
    private final ListenerList removedListeners = new ListenerList();

    private GraphRootManager current;

    protected RefreshableModel() {
        // Registered as the manager's roots listener in setCurrent; removedListener is the anchors
        // listener and also fires removedListeners after updating.
        addedListener = rootManager -> {
            update();
        };
        removedListener = rootManager -> {
            update();
            removedListeners.fire(RefreshableModel.this);
        };
    }

    protected void setCurrent(GraphRootManager current) {
        // Unhooks the previous manager first, so its changes stop calling update; the new manager
        // must not be null, since its methods are called directly.
        if(this.current != null) {
            this.current.removeRootsListener(addedListener);
            this.current.removeAnchorsListener(removedListener);
        }
        this.current = current;
        current.setListener(addedListener);
        current.addAnchorsListener(removedListener);
        // Recomputes at once, so the model reflects the new manager without waiting for a change
        // event.
        update();
    }

    /**
     * Stops following the current manager, whose changes no longer update this model.
     */
    public void dispose() {
        // current stays set, so getCurrent and getState still read the old manager afterwards.
        if(current != null) {
            current.removeRootsListener(addedListener);
            current.removeAnchorsListener(removedListener);
        }
    }

    public GraphRootManager getCurrent() {
        return current;
    }

    public final boolean isSelected(@NotNull TreeItem2 item) {
        if (item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        NodeSet model = getState();
        if(model == null) {
            return false;
        }
        NodeKey needle = toRef(item);
        return model.getKeys().contains(needle);
    }

    @Nullable
    public final Boolean stateOf(@NotNull GroupItem item) {
        if(item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        NodeSet state = getState();
        if(state == null) {
            return null;
        } else {
            NodeKey needle = toRef(item);
            Set<NodeKey> refs = state.getKeys();
            // Example: with keys {k, not(m)}, an item mapping to k gives TRUE, to m gives FALSE,
            // and to anything else gives FALSE if isDefault holds, otherwise null.
            if(refs.contains(needle)) {
                return Boolean.TRUE;
            } else if(refs.contains(new NegatedPattern(needle))) {
                return Boolean.FALSE;
            } else {
                if(isDefault(item)) {
                    return Boolean.FALSE;
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Subclasses override this to make unlisted group items read as deselected instead of unset.
     */
    protected boolean isDefault(GroupItem needle)  {
        return false;
    }

    public final boolean isUpdatable(@NotNull GroupItem item) {
        if(item == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        NodeSet model = getState();
        if(model == null) {
            return false;
        }
        Set<NodeKey> refs = model.getKeys();
        boolean selected = false;
        boolean deselected = false;
        IndexedValue2 defaultValue = getDefault();
        // Without a default value or a manager the parent refs cannot be computed, so the item is
        // reported as not updatable.
        if(defaultValue == null) {
            return false;
        }
        if(current == null) {
            return false;
        }
        RefIndex walker = current.createState(defaultValue);
        // True only for a mix: if the parents are {x, y} and only x is among the keys, the result
        // is true; both, neither or no parents give false.
        for(NodeKey child : walker.getParentRefs(toRef(item))) {
            if(refs.contains(child)) {
                selected = true;
            } else {
                deselected = true;
            }
        }
        return selected && deselected;
    }

    public final void setStates(@NotNull RefState states) {
        if (states == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        NodeSet model = getState();
        if(model == null) {
            return;
        }
        // Works on a copy of the keys; the result reaches the manager only through setRoots below.
        Set<NodeKey> accepted = new HashSet<>(model.getKeys());

        Map<TreeItem2, Boolean> map1 = states.itemStateMap();
        for (TreeItem2 item : map1.keySet()) {
            Boolean selected = map1.get(item);
            NodeKey s = toRef(item);
            // Tree items are two-state: null counts as deselected and removes the key.
            if(selected != null && selected) {
                accepted.add(s);
            } else {
                accepted.remove(s);
            }
        }

        final Map<GroupItem, Boolean> map2 = states.refStateMap();
        for (GroupItem item : map2.keySet()) {
            Boolean selected = map2.get(item);
            NodeKey s = toRef(item);
            NegatedPattern not = new NegatedPattern(s);
            // Group items are three-state: null clears both the key and its negation, true keeps
            // only the key, and false keeps only the negation.
            if(selected == null) {
                accepted.remove(s);
                accepted.remove(not);
            } else if(selected) {
                accepted.add(s);
                accepted.remove(not);
            } else {
                accepted.remove(s);
                accepted.add(not);
            }
        }
        // No excludes are passed, and the boolean from setRoots is ignored here.
        setRoots(NodeSet.of(accepted), Collections.emptySet());
    }

    @Nullable
    protected final NodeSet getState() {
        GraphRootManager manager = current;
        NodeSet model = manager != null ? manager.getValue() : null;
        return model;
    }

    protected boolean setRoots(@NotNull NodeSet input, @NotNull Set<NodeKey> excludes) {
        if (input == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (excludes == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if(current == null) {
            return false;
        }
        // The default may be null and is still passed on; the return value only reports whether
        // one existed.
        IndexedValue2 defaultValue = getDefault();
        current.setRoots(input, defaultValue, excludes);
        boolean hasDefault = defaultValue != null;
        return hasDefault;
    }

    public final void addListener(@NotNull DateChangeListener updatable) {
        if(updatable == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        listeners.add(updatable);
    }

    public final void removeListener(@NotNull DateChangeListener updatable) {
        if(updatable == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        removedListeners.add(updatable);
    }

    public final void refresh() {
        // Notifies listeners synchronously on the UI thread without recomputing; update recomputes
        // first and fires on the calling thread.
        UiThread.syncExec(() -> {
            listeners.fire(RefreshableModel.this);
        });
    }

    public void update() {
        if(current == null) {
            return;
        }
        IndexedValue2 defaultValue = getDefault();
        RootAnchorPair result = current.computeFor(defaultValue);
        apply(result, current);
        listeners.fire(RefreshableModel.this);
    }

}
