/*
 * Holds one image of an ImageLayerGroup with its x/y offset and visibility; setImage caches the
 * image's height, or 0 for null, which the group uses for vertical centring.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.Nullable;

public final class ImageSlot {
    int x;
    int y;
    boolean visible = true;
    Image image;
    int height;

    ImageSlot() {
    }

    public void setImage(@Nullable Image image) {
        this.image = image;
        if (image != null) {
            this.height = image.getBounds().height;
        } else {
            this.height = 0;
        }

    }
}
