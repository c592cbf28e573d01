/*
 * Table column that shows each menu item's assigned accelerator as text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AcceleratorLabelProvider extends TextOrderedColumn {
    final AcceleratorEditor owner;

    AcceleratorLabelProvider(final AcceleratorEditor owner,
            String name) {
        super(name);
        this.owner = owner;
    }

    public String getAcceleratorText(@NotNull MenuItemEntry entry) {
        if (entry == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final Accelerator keyStroke = entry.getKeyStroke();
        // Gives null rather than text when the item has no accelerator.
        return keyStroke != null ? keyStroke.getText() : null;
    }

    @Override
    public String computeText(@NotNull Object object) {
        if (object == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // The cast assumes every row is a MenuItemEntry, as in the editor's entries list.
        return getAcceleratorText((MenuItemEntry) object);
    }
}
