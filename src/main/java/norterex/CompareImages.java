/*
 * Loads six compare-view images into static fields and hands them out through getters; each getter
 * returns null until loadImages has run.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

public final class CompareImages
{
    private static Image diffNext;
    private static Image diffPrevious;
    private static Image takeLeft;
    private static Image takeLeftRight;
    private static Image takeRight;
    private static Image takeRightLeft;

    /**
     * Call it once, before the getters are used; diffNext is set first, so the assertion rejects a
     * second call.
     */
    public static void loadImages()
    {
        Assertions.check(diffNext == null);
        diffNext = loadImage("diff-next");
        diffPrevious = loadImage("diff-previous");
        takeLeft = loadImage("take-left");
        takeLeftRight = loadImage("take-left-right");
        takeRight = loadImage("take-right");
        takeRightLeft = loadImage("take-right-left");
    }

    public static Image getDiffNextImage()
    {
        return diffNext;
    }

    public static Image getDiffPreviousImage()
    {
        return diffPrevious;
    }

    public static Image getTakeLeftImage()
    {
        return takeLeft;
    }

    public static Image getTakeLeftRightImage()
    {
        return takeLeftRight;
    }

    public static Image getTakeRightImage()
    {
        return takeRight;
    }

    public static Image getTakeRightLeftImage()
    {
        return takeRightLeft;
    }

    /**
     * Names resolve under /images/compare/, so "take-left" becomes /images/compare/take-left.
     */
    private static Image loadImage(String name)
    {
        return UiThread.getEventQueue().getImage("/images/compare/" + name);
    }
}
