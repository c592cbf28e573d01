package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * Images of the conflict solver's menus and toolbar: the layouts, the base changes and the
 * conflict navigation. Each image is loaded on first use through the UI event queue.
 */
public final class MergeIcons
{
    private MergeIcons()
    {
    }

    @NotNull
    public static Image getOpenBase()
    {
        return loadImage("open-base");
    }

    @NotNull
    public static Image getLayoutAll()
    {
        return loadImage("layout-all");
    }

    @NotNull
    public static Image getLayoutLeftMerge()
    {
        return loadImage("layout-left-merge");
    }

    @NotNull
    public static Image getLayoutRightMerge()
    {
        return loadImage("layout-right-merge");
    }

    @NotNull
    public static Image getLayoutLeftRightAboveMerge()
    {
        return loadImage("layout-left-right-above-merge");
    }

    @NotNull
    public static Image getPreviousConflict()
    {
        return loadImage("previous-conflict");
    }

    @NotNull
    public static Image getNextConflict()
    {
        return loadImage("next-conflict");
    }

    private static Image loadImage(String name)
    {
        // The event queue caches every image by its name; it is made on the UI thread, also for
        // callers on task threads such as the menu factories.
        return UiThread.syncCreate(() -> UiThread.getEventQueue().getImage("/images/merge/" + name));
    }
}
