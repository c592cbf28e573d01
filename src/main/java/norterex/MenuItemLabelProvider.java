/*
 * Table column that shows each menu item's display name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MenuItemLabelProvider extends TextOrderedColumn {
    final AcceleratorEditor owner;

    MenuItemLabelProvider(final AcceleratorEditor owner,
            String name) {
        super(name);
        this.owner = owner;
    }

    public String getMenuItemName(@NotNull MenuItemEntry entry) {
        if (entry == null) {
            throw new IllegalArgumentException(
                    String.format(
                            "Argument %s for @NotNull parameter must not be null",
                            "0"));
        }
        return entry.getMenuItemName();
    }

    @Override
    public String computeText(@NotNull Object object) {
        if (object == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // The cast assumes every row is a MenuItemEntry, as in the editor's entries list.
        return getMenuItemName((MenuItemEntry) object);
    }
}
