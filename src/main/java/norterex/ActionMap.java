/*
 * Stores UiActions under their own id and resolves lookups locally first, then through an optional
 * parent, so a local action shadows a parent action with the same id. Actions enter through add,
 * or through register, which lets a decorator fill them in first.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps action ids to actions, falling back to an optional parent lookup.
 */

public final class ActionMap implements ActionLookup {
    private final Map actions;

    private final ActionLookup parent;

    public ActionMap() {
        this.actions = new HashMap();
        this.parent = null;
    }

    public ActionMap(@NotNull ActionLookup parent) {
        this.actions = new HashMap();
        this.parent = parent;
    }

    @Override
    @Nullable
    public UiAction find(@NotNull ActionId id) {
        UiAction action = (UiAction) actions.get(id);
        if (action == null && parent != null) {
            action = parent.find(id);
        }

        return action;
    }

    @Override
    @NotNull
    public UiAction get(@NotNull ActionId id) {
        UiAction action = Assertions.checkNotNull(find(id));
        return action;
    }

    @Override
    @NotNull
    public Set keys() {
        // Only local ids are returned; ids reachable through the parent are not included.
        return Collections.unmodifiableSet(actions.keySet());
    }

    public void add(@NotNull UiAction action) {
        // The action must already carry its id, which is why register decorates before adding.
        ActionId id = Assertions.checkNotNull(action.getActionId());
        if (actions.containsKey(id)) {
            throw new RegistrationException("Duplicate action " + id);
        }

        actions.put(id, action);
    }

    /**
     * Decorates the action for the given id and adds it.
     */
    public void register(@NotNull ActionId id, @NotNull UiAction action, @NotNull ActionDecorator decorator) {
        // decorate works on the given action in place, and add then reads the id that decorate
        // set.
        decorator.decorate(action, id);
        add(action);
    }

    @NotNull
    public Collection values() {
        Set values = new HashSet();
        for (Iterator i = actions.keySet().iterator(); i.hasNext();) {
            // Each id comes from the local map, so get always finds it locally; the set collapses
            // actions that are equal.
            values.add(get((ActionId) i.next()));
        }

        return values;
    }

}
