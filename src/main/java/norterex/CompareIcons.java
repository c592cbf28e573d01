/*
 * Static holder for the compare-preview icons: loadIcons fills all five fields through the UI
 * event queue, and each getter returns its field.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

public class CompareIcons {
    private static Image failureIcon;
    private static Image smallDiffNextIcon;
    private static Image smallDiffPreviousIcon;
    private static Image smallRefreshIcon;
    private static Image smallUndoIcon;



    /**
     * Must run before any getter; until then each getter returns null.
     */
    public static void loadIcons() {
        failureIcon = loadIcon("failure");
        smallDiffNextIcon = loadIcon("small-diff-next");
        smallDiffPreviousIcon = loadIcon("small-diff-previous");
        smallRefreshIcon = loadIcon("small-refresh");
        smallUndoIcon = loadIcon("small-undo");
    }

    public static Image getFailureIcon() {
        return failureIcon;
    }

    public static Image getRefreshIcon() {
        return smallRefreshIcon;
    }

    public static Image getPreviousIcon() {
        return smallDiffPreviousIcon;
    }

    public static Image getNextIcon() {
        return smallDiffNextIcon;
    }

    public static Image getUndoIcon() {
        return smallUndoIcon;
    }

    /**
     * The path is /images/comparepreview/ followed by the bare name, with no extension added here.
     */
    private static Image loadIcon(String name) {
        return UiThread.getEventQueue().getImage("/images/comparepreview/" + name);
    }
}
