/*
 * Connects ShortcutBuilder to ActionRegistry2: key strokes go straight into the registry's default
 * map for this id, and icon data goes into the id's ActionEntry.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RegistryShortcutBuilder extends ShortcutBuilder {
    final ActionId id;
    final ActionEntry entry;
    final ActionRegistry2 registry;

    RegistryShortcutBuilder(ActionRegistry2 registry, ActionId id, ActionEntry entry) {
        this.registry = registry;
        this.id = id;
        this.entry = entry;
    }

    @Override
    protected void applyKeyStroke(Accelerator keyStroke) {
        registry.keyStrokes.put(id, keyStroke);
    }

    @Override
    protected void applyIcon(@NotNull Image image, @Nullable String description, @NotNull String tooltip) {
        // ActionEntry.setIcon accepts this only once per entry.
        entry.setIcon(image, description, tooltip);
    }
}
