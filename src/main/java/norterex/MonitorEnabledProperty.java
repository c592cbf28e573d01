/*
 * Boolean setting fileMonitor.enabled, also read as filemonitor.enabled and true by default;
 * FileMonitor reads it once when the class loads.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class MonitorEnabledProperty extends @QPropDescB(key = "fileMonitor.enabled",
  def = true,
  alternates = "filemonitor.enabled",
  desc = "Set to `false` to disable the file monitor (which watches for file system changes).") BooleanProperty {
}
