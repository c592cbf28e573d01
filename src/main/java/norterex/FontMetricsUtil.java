/*
 * Calls a StyledText and a FontMetrics method and, when the method is absent at run time
 * (NoSuchMethodError), falls back to an alternative.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;

public class FontMetricsUtil {
  /**
   * Returns -1 when the fallback rejects the point.
   */
  public static int offsetAt(StyledText tt, Point p) {
    try {
      return tt.getOffsetAtPoint(p);
    } catch (NoSuchMethodError e) {
      try {
        return tt.getOffsetAtLocation(p);
      } catch (IllegalArgumentException e2) {
        return -1;
      }
    }
  }

  /**
   * The fallback's integer width is widened to double.
   */
  public static double averageCharWidth(FontMetrics fm) {
    try {
      return fm.getAverageCharacterWidth();
    } catch (NoSuchMethodError e) {
      return (double) fm.getAverageCharWidth();
    }
  }
}
