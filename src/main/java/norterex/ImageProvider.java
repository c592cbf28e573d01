package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * Supplies images sized on request, for example to match the current scaling.
 */
public interface ImageProvider {

    /**
     * Returns an image for the given size.
     */
    @NotNull
    Image getImage(int width, int height);

}
