/*
 * Places one Drawable inside a LayerGroup with an offset and a visibility flag; its height is the
 * element's height, or 0 when there is no element.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class Slot {
    int x;
    int y;
    boolean visible = true;
    Drawable element;

    Slot() {
    }

    final int getHeight() {
        return this.element != null ? this.element.getHeight() : 0;
    }

    public void setElement(@Nullable Drawable drawable) {
        this.element = drawable;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
