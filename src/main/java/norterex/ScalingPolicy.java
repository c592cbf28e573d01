/*
 * Declares the boolean setting gui.dpiAutoScaling, default false, entirely through annotation
 * metadata on BooleanProperty.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class ScalingPolicy extends @QPropDescB(
  key  = "gui.dpiAutoScaling",
  def  = false,
  desc = "This defines whether SWT should handle scaling automatically. Usually this is done on macOS.") BooleanProperty {
}
