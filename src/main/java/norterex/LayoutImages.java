package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * Images of the Index editor's layouts, which pick the shown files among HEAD, Index and working
 * tree. Each image is loaded on first use through the UI event queue.
 */
public final class LayoutImages
{
    private LayoutImages()
    {
    }

    /**
     * HEAD, Index and working tree.
     */
    @NotNull
    public static Image allIcon()
    {
        return loadImage("layout-all");
    }

    @NotNull
    public static Image headIndexIcon()
    {
        return loadImage("layout-head-index");
    }

    @NotNull
    public static Image indexWorkingIcon()
    {
        return loadImage("layout-index-working");
    }

    /**
     * HEAD and working tree above the Index.
     */
    @NotNull
    public static Image headWorkingAboveIndexIcon()
    {
        return loadImage("layout-head-working-above-index");
    }

    private static Image loadImage(String name)
    {
        // The event queue caches every image by its name; it is made on the UI thread, also for
        // callers on task threads such as the menu factories.
        return UiThread.syncCreate(() -> UiThread.getEventQueue().getImage("/images/indexeditor/" + name));
    }
}
