/*
 * Table column that shows an item's default accelerator from the action registry, only where it
 * differs from the assigned one.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the default accelerator of a menu item where it differs from the assigned one.
 */
class DefaultAcceleratorLabelProvider extends TextOrderedColumn {
    final AcceleratorEditor owner;

    DefaultAcceleratorLabelProvider(final AcceleratorEditor owner, String target) {
        super(target);
        this.owner = owner;
    }

    public String getDefaultAcceleratorText(@NotNull MenuItemEntry entry) {
        if (entry == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        Accelerator current = entry.getKeyStroke();
        final Accelerator binding = owner.keyBindings.keyStrokeOf(entry.getIdentifier());
        if (Objects.equals(current, binding)) {
            return null;
        }
        if (binding == null) {
            return "<none>";
        } else {
            return binding.getText();
        }
    }

    @Override
    public String computeText(@NotNull Object object) {
        if (object == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return getDefaultAcceleratorText((MenuItemEntry) object);
    }
}
