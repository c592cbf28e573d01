/*
 * Central store of per-action metadata. createBuilder records a name for an id and returns a
 * builder that writes the default key stroke into keyStrokes and icon data into the id's
 * ActionEntry. Later, decorate copies that entry onto a UiAction and stamps it with the id, and
 * the query methods read the stored values back. Key strokes live in a separate map, so an id can
 * have an entry without a key stroke.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Registry of the names, icons, tooltips and default key strokes of actions. */
public final class ActionRegistry2 implements ShortcutRegistrar, ActionDecorator, ActionNameProvider {
    /**
     * Id to ActionEntry; filled only by createBuilder.
     */
    private final Map actions = new HashMap();
    /**
     * Default key stroke per id; package visible so that RegistryShortcutBuilder can write to it.
     */
    final Map keyStrokes = new HashMap();

    private final Map aux = new HashMap();

    private final Map cache = new HashMap(2);

    public ActionRegistry2() {
    }

    @Override
    @NotNull
    public String nameOf(@NotNull ActionId id) {
        Assertions.check(actions.containsKey(id));
        String name = ((ActionEntry) actions.get(id)).name;
        Assertions.checkNotNullWithContext(name, "name expected for " + id);
        return name;
    }

    @Override
    @NotNull
    public UiAction decorate(@NotNull UiAction action, @NotNull ActionId id) {
        ActionEntry entry = (ActionEntry) actions.get(id);
        if (entry == null) {
            throw new RegistrationException("undefined action " + id.getValue());
        }

        entry.applyTo(action);
        action.setActionId(id);
        return action;
    }

    @Override
    @NotNull
    public ShortcutBuilder createBuilder(@NotNull ActionId id, @NotNull String name) {
        // The check looks only at key strokes, so an id that already received a key stroke cannot
        // be registered again.
        Assertions.check(!keyStrokes.containsKey(id));

        ActionEntry entry = new ActionEntry(name);
        actions.put(id, entry);

        return new RegistryShortcutBuilder(this, id, entry);
    }

    @NotNull
    public Set actionsWith(boolean icon, boolean tooltip) {
        Assertions.check(icon || tooltip);

        Set result = new HashSet();
        for (Iterator i = actions.keySet().iterator(); i.hasNext();) {
            ActionId id = (ActionId) i.next();
            ActionEntry entry = (ActionEntry) actions.get(id);

            // The tooltip flag filters on the description field, so entries made through
            // ShortcutBuilder.icon, which passes a null description, do not qualify.
            if ((icon && entry.icon == null) || (tooltip && entry.description == null)) {
                continue;
            }

            result.add(id);
        }

        return result;
    }

    @Nullable
    public Image iconOf(@NotNull ActionId id) {
        // For an unknown id the map returns null and the field access throws NullPointerException;
        // descriptionOf and tooltipOf behave the same way.
        return ((ActionEntry) actions.get(id)).icon;
    }

    @Nullable
    public Accelerator keyStrokeOf(ActionId id) {
        return (Accelerator) keyStrokes.get(id);
    }

    @Nullable
    public String descriptionOf(@NotNull ActionId id) {
        return ((ActionEntry) actions.get(id)).description;
    }

    @Nullable
    public String tooltipOf(@NotNull ActionId id) {
        return ((ActionEntry) actions.get(id)).tooltip;
    }

    @NotNull
    public Set allActions() {
        return Collections.unmodifiableSet(actions.keySet());
    }
}
