/*
 * Boolean setting, true by default, that RepoModel reads to decide whether refreshes also scan
 * submodule folders.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class ScanSubmodulesProperty extends @QPropDescB(
  key = "refresh.scanIntoSubmodules",
  def = true,
  desc = "Set to `false` to make the Refresh skip scanning submodule folders.",
  alternates = {"refresh.scan-into-submodules"}
) BooleanProperty {
}
