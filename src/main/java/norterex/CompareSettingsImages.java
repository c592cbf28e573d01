/*
 * Loads the save icon for compare settings into a static field; getSaveIcon returns null until
 * loadIcons has run, and each call of loadIcons loads it again.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

public final class CompareSettingsImages {
    private static Image saveIcon;

    public static void loadIcons()
    {
        saveIcon = loadImage("save");
    }

    public static Image getSaveIcon()
    {
        return saveIcon;
    }

    private static Image loadImage(String name)
    {
        return UiThread.getEventQueue().getImage("/images/comparesettings/" + name);
    }
}
