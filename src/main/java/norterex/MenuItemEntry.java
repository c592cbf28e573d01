package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu item together with its action identifier and its assigned accelerator.
 */
final class MenuItemEntry {

    private final String menuItemName;
    private final ActionId identifier;
    /**
     * Mutable; the accelerator editor assigns, clears and resets it in place.
     */
    private Accelerator keyStroke;

    /**
     * @param identifier the action identifier
     * @param keyStroke the assigned accelerator, may be null
     * @param menuItemName the displayed name of the menu item
     */
    public MenuItemEntry(
            @NotNull ActionId identifier,
            @Nullable Accelerator keyStroke,
            String menuItemName) {
        if (identifier == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument %s for @NotNull parameter must not be null",
                    "0"));
        }
        // A null menu item name is accepted here; its display falls back to whatever the table
        // does with null.
        this.identifier = identifier;
        this.keyStroke = keyStroke;
        this.menuItemName = menuItemName;
    }

    public String getMenuItemName() {
        return menuItemName;
    }

    @NotNull
    public ActionId getIdentifier() {
        ActionId x = identifier;
        if (x == null) {
            throw new IllegalStateException(String.format(
                    "@NotNull method must not return null"));
        }
        return x;
    }

    public Accelerator getKeyStroke() {
        return keyStroke;
    }

    public void setKeyStroke(@Nullable Accelerator keyStroke) {
        this.keyStroke = keyStroke;
    }
}
