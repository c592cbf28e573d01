/*
 * Immutable row of the toolbar editor: either an action with its icon, tooltip and text, or, when
 * the action is null, a separator whose kind is given by stretching.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.Nullable;

final class ToolBarEntry {
    final ActionId action;
    final Drawable icon;
    final String tooltip;
    final String text;
    final boolean stretching;

    ToolBarEntry(@Nullable ActionId action, @Nullable Image icon, @Nullable String tooltip, String text, boolean stretching) {
        this.action = action;
        this.icon = ImageDrawable.wrap(icon);
        this.tooltip = tooltip;
        this.text = text;
        this.stretching = stretching;
    }

    public boolean isSeparator() {
        return this.action == null;
    }

    // entries without an action (separators) are only equal to themselves
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            ToolBarEntry rhs = (ToolBarEntry)o;
            // Action entries compare by their action ids, so two entries for the same action are
            // equal even when their text or icon differ.
            return this.action == null ? false : (rhs.action == null ? false : this.action.equals(rhs.action));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Separators use their identity hash, matching equals, so distinct separators stay
        // distinct in hash-based sets.
        return this.action != null ? this.action.hashCode() : System.identityHashCode(this);
    }
}
