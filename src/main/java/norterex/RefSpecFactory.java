package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * Images of the GitHub and Bitbucket Server hosting providers and the previews of the main window
 * styles. Each image is loaded on first use through the UI event queue.
 */
public final class RefSpecFactory {

    private RefSpecFactory() {
    }

    /**
     * GitHub.
     */
    @NotNull
    public static Image R() {
        return loadImage("github");
    }

    @NotNull
    public static Image S() {
        return loadImage("github-small");
    }

    @NotNull
    public static Image T() {
        return loadImage("github-large");
    }

    /**
     * Bitbucket Server.
     */
    @NotNull
    public static Image createPrimary() {
        return loadImage("bitbucket-server");
    }

    @NotNull
    public static Image createSecondary() {
        return loadImage("bitbucket-server-small");
    }

    @NotNull
    public static Image createTertiary() {
        return loadImage("bitbucket-server-large");
    }

    /**
     * Preview of the File Manager style.
     */
    @NotNull
    public static Image getFileManagerImage() {
        return loadImage("style-file-manager");
    }

    /**
     * Preview of the Log History style.
     */
    @NotNull
    public static Image getLogHistoryImage() {
        return loadImage("style-log-history");
    }

    private static Image loadImage(String name) {
        // The event queue caches every image by its name; it is made on the UI thread, also for
        // callers on task threads such as the menu factories.
        return UiThread.syncCreate(() -> UiThread.getEventQueue().getImage("/images/" + name));
    }
}
