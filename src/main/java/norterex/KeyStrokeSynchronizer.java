/*
 * Resolves the effective key stroke of an action as the user override from KeyStrokeMapping, or
 * else the registry default, and sync pushes it onto the action. update turns a complete
 * id-to-key-stroke map into overrides by keeping only the entries that differ from the defaults.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Updates the actions after having configured new keystrokes. */
public final class KeyStrokeSynchronizer {
    private final KeyStrokeMapping mapper;
    private final ActionRegistry2 registry;

    public KeyStrokeSynchronizer(@NotNull KeyStrokeMapping mapper, @NotNull ActionRegistry2 registry) {
        this.mapper = mapper;
        this.registry = registry;
    }

    public void sync(UiAction action) {
        ActionId id = action.getActionId();
        if (id == null) {
            throw new RegistrationException("action-id expected: " + Debug.describe(action));
        }

        action.setKeystroke(keyStrokeOf(id));
    }

    @Nullable
    public Accelerator keyStrokeOf(@NotNull ActionId id) {
        return mapper.keyStrokeOf(id, registry.keyStrokeOf(id));
    }

    public void update(@NotNull Map actions) {
        Map keyStrokes = new HashMap();
        // Only registered ids are considered; ids in the given map that the registry does not know
        // are ignored.
        for (Iterator i = registry.allActions().iterator(); i.hasNext();) {
            ActionId id = (ActionId) i.next();
            Accelerator accelerator = (Accelerator) actions.get(id);
            if (Objects.equals(accelerator, registry.keyStrokeOf(id))) {
                //same as the registered default
                continue;
            }

            // A registered id missing from the map gives null here; if its default is non-null,
            // null is stored, which clears the key stroke.
            keyStrokes.put(id, accelerator);
        }

        mapper.setAll(keyStrokes);
    }
}
