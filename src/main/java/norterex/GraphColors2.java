/*
 * Looks up the commit graph's theme colors by key for one Display. Each single-color getter asks
 * ThemeHelper on every call, while the five numbered connector colors are fetched once and cached.
 * The static dispose runs an instance's cleanup hook and then releases the shared colors in
 * Resources.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.Nullable;

public class GraphColors2 {

  protected final Display display;

  private List connectorColors;

  /**
   * Null is accepted, and Resources.disposeColors still runs even when there is no instance to
   * clean up.
   */
  public static void dispose(@Nullable GraphColors2 colors)
  {
      if (colors != null) {
          colors.cleanup();
      }

      Resources.disposeColors();
  }

  public GraphColors2(Display display)
  {
      this.display = display;
  }

  public Color getDotColor()
  {
      return ThemeHelper.requireThemeColor("graph.dot", this.display);
  }

  public Color getAvailableColor()
  {
      return ThemeHelper.requireThemeColor("graph.connector.available", this.display);
  }

  public Color getUnavailableColor()
  {
      return ThemeHelper.requireThemeColor("graph.connector.unavailable", this.display);
  }

  public Color getHeadColor()
  {
      return ThemeHelper.requireThemeColor("graph.connector.head", this.display);
  }

  public Color getCanonicalColor()
  {
      return ThemeHelper.requireThemeColor("graph.connector.canonical", this.display);
  }

  public Color getMultipleColor()
  {
      return ThemeHelper.requireThemeColor("graph.connector.multiple", this.display);
  }

  public Color getOtherColor()
  {
      return ThemeHelper.requireThemeColor("graph.connector.other", this.display);
  }

  public List getConnectorColors()
  {
      // Filled on first use in key order 1 to 5, so index 0 holds graph.connector.1. Later calls
      // reuse the cached colors.
      if (this.connectorColors == null) {
          this.connectorColors = new ArrayList();
          this.connectorColors
              .add(ThemeHelper.requireThemeColor("graph.connector.1", this.display));
          this.connectorColors
              .add(ThemeHelper.requireThemeColor("graph.connector.2", this.display));
          this.connectorColors
              .add(ThemeHelper.requireThemeColor("graph.connector.3", this.display));
          this.connectorColors
              .add(ThemeHelper.requireThemeColor("graph.connector.4", this.display));
          this.connectorColors
              .add(ThemeHelper.requireThemeColor("graph.connector.5", this.display));
      }

      // Callers get a read-only view and cannot change the cache.
      return Collections.unmodifiableList(this.connectorColors);
  }

  /**
   * Empty hook called by the static dispose; a subclass can release its own resources here.
   */
  public void cleanup()
  {
  }
}
