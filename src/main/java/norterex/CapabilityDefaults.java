package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * Images of the Bitbucket hosting provider. Each image is loaded on first use through the UI event
 * queue.
 */
public final class CapabilityDefaults {

    private CapabilityDefaults() {
    }

    @NotNull
    public static Image primaryIcon() {
        return loadImage("bitbucket");
    }

    @NotNull
    public static Image secondaryIcon() {
        return loadImage("bitbucket-small");
    }

    @NotNull
    public static Image tertiaryIcon() {
        return loadImage("bitbucket-large");
    }

    private static Image loadImage(String name) {
        // The event queue caches every image by its name; it is made on the UI thread, also for
        // callers on task threads such as the menu factories.
        return UiThread.syncCreate(() -> UiThread.getEventQueue().getImage("/images/" + name));
    }
}
