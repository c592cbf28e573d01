/*
 * Declares the boolean setting link.textColorIsSelection with a declared default of false,
 * entirely through annotation metadata on BooleanProperty.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class LinkColorPolicy extends @QPropDescB(
  key  = "link.textColorIsSelection",
  def  = false,
  desc = "If selected the system's selection color is used for links inside tree or table cells. Default: `true` on Linux, `false` otherwise") BooleanProperty {
}
