/*
 * Holds the name, tooltip, icon and icon text recorded for one action id, and copies them onto a
 * UiAction.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ActionEntry {
    final String name;
    String tooltip;
    Image icon;
    String description;

    ActionEntry(String name) {
        this.name = name;
    }

    /**
     * Copies every field, nulls included, so an unset tooltip or icon also clears that value on
     * the action.
     */
    public void applyTo(UiAction action) {
        action.setName(name);
        action.setToolTip(tooltip);
        action.setIcon(icon);
        action.setIconText(description);
    }

    public void setIcon(@NotNull Image icon, @Nullable String description, @NotNull String tooltip) {
        // Icon, description and tooltip are set together at most once; a second call fails this
        // check.
        Assertions.check(this.icon == null);
        this.icon = icon;

        this.description = description;

        this.tooltip = tooltip;
    }
}
