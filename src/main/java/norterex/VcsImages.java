/*
 * Holds one version-control image that init loads through the UI event queue. init may run only
 * once, and getSafeIcon returns null before it runs.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

public final class VcsImages
{
  public static void init()
  {
    Assertions.check(safeIcon == null);

    safeIcon = loadIcon("safe");
  }

  public static Image getSafeIcon()
  {
    return safeIcon;
  }

  private static Image loadIcon(String name)
  {
    return UiThread.getEventQueue().getImage("/images/vcs/" + name);
  }

  private static Image safeIcon;

}
