/*
 * Draws a stack of images as one Drawable of fixed size, with each image held in an ImageSlot that
 * has its own offset and visibility. create sizes the group from an image's bounds without adding
 * the image, while fromImage also adds that image as the first slot. draw paints the visible slots
 * in insertion order, so later slots cover earlier ones. It shifts all of them down by one offset
 * taken from the first slot, which centres that slot vertically in the given height.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A layer consisting of multiple image layers,
 * which may be moved and shown or hidden individually.
 */
public final class ImageLayerGroup implements Drawable {
    @NotNull
    public static ImageLayerGroup create(@NotNull Image image) {
        if (image == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Only the image's size is used here; the image itself is not added as a slot.
            Rectangle bounds = image.getBounds();
            ImageLayerGroup group = new ImageLayerGroup(bounds.width, bounds.height);
            if (group == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return group;
            }
        }
    }

    @Nullable
    public static ImageLayerGroup fromImage(@Nullable Image image) {
        // A null image yields null rather than an exception, unlike create.
        if (image == null) {
            return null;
        } else {
            ImageLayerGroup layerGroup = create(image);
            ImageSlot slot = layerGroup.addSlot();
            slot.setImage(image);
            return layerGroup;
        }
    }

    private final List children = new ArrayList();
    private final int width;
    private final int height;

    private ImageLayerGroup(int width, int height) {
        Assertions.check(width > 0 && height > 0);
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(int x, int y, int height, @NotNull Event event) {
        if (event == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            // Every slot gets the same offset, so the slots keep their positions relative to each
            // other.
            int alignOffset = this.computeOffset(height);
            for (ImageSlot slot : (List<ImageSlot>) this.children) {
                // Slots with no image, or hidden ones, are skipped but keep their place in the
                // list.
                if (slot.image != null && slot.visible) {
                    int slotX = x + slot.x;
                    int slotY = y + slot.y + alignOffset;
                    event.gc.drawImage(slot.image, slotX, slotY);
                }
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
    public ImageSlot addSlot() {
        ImageSlot slot = new ImageSlot();
        this.children.add(slot);
        if (slot == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return slot;
        }
    }

    /**
     * Centres the first slot vertically. For height 40 and a first slot 20 high at y 4, the offset
     * is (40 - 20) / 2 - 4 = 6; at y 15 the result is -5, which is clamped to 0. With no slots, or
     * a first slot of height 0 (no image), the offset stays 0.
     */
    private int computeOffset(int height) {
        int alignOffset = 0;
        if (this.children.size() > 0) {
            ImageSlot firstSlot = (ImageSlot)this.children.get(0);
            int slotHeight = firstSlot.height;
            if (slotHeight > 0) {
                alignOffset = Math.max(0, (height - slotHeight) / 2 - firstSlot.y);
            }
        }

        return alignOffset;
    }
}
