/*
 * Composes Drawables into one Drawable of fixed size and draws them in insertion order, with an
 * optional alpha for the whole group. Each child sits in a Slot that has its own offset and
 * visibility. A child is drawn at its slot's position plus one shared vertical offset that centres
 * the first slot, and gets its own element height as the height to align within. The alpha is
 * applied to the event's GC for the drawing loop and then restored.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * A layer consisting of multiple layers,
 * which may be moved and shown or hidden individually.
 */
public final class LayerGroup implements Drawable {
    private final List children = new ArrayList();
    private final int width;
    private final int height;
    private int alpha = 255;

    @NotNull
    public static LayerGroup create(@NotNull Drawable drawable, int width, int height) {
        if (drawable == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // The group's size is the drawable's size enlarged by width and height: a 30x20
            // drawable with width 10 and height 4 gives 40x24. The drawable itself is not added as
            // a slot.
            LayerGroup layerGroup = new LayerGroup(drawable.getWidth() + width, drawable.getHeight() + height);
            if (layerGroup == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return layerGroup;
            }
        }
    }

    private LayerGroup(int width, int height) {
        Assertions.check(width > 0 && height > 0);
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(int x, int y, int height, @NotNull Event event) {
        if (event == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            int alignOffset = computeOffset(height);
            int previousAlpha = 0;
            // Only a translucent group reads and later restores the GC alpha; at 255 the GC keeps
            // whatever alpha the caller set.
            if (this.alpha < 255) {
                previousAlpha = event.gc.getAlpha();
                event.gc.setAlpha(this.alpha);
            }

            for (Slot slot : (List<Slot>) this.children) {
                if (slot.element != null && slot.visible) {
                    int slotX = x + slot.x;
                    int slotY = y + slot.y + alignOffset;
                    // Passing the slot's own height means a nested group centres its first slot
                    // within its own height, not within this group.
                    slot.element.draw(slotX, slotY, slot.getHeight(), event);
                }
            }

            if (this.alpha < 255) {
                event.gc.setAlpha(previousAlpha);
            }

        }
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @NotNull
    public Slot addSlot() {
        Slot slot = new Slot();
        this.children.add(slot);
        if (slot == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return slot;
        }
    }

    /**
     * Any value of 255 or more leaves the alpha handling in draw switched off.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Uses the same centring rule as ImageLayerGroup, but with the element height. Example: height
     * 30 and a first element 10 high at y 2 give (30 - 10) / 2 - 2 = 8.
     */
    private int computeOffset(int height) {
        int alignOffset = 0;
        if (this.children.size() > 0) {
            Slot firstSlot = (Slot)this.children.get(0);
            int slotHeight = firstSlot.getHeight();
            if (slotHeight > 0) {
                alignOffset = Math.max(0, (height - slotHeight) / 2 - firstSlot.y);
            }
        }

        return alignOffset;
    }
}
