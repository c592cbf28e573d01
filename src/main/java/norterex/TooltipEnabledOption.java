/*
 * Boolean setting, true by default and not needing a restart, that lets createPopup show tooltips.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class TooltipEnabledOption extends com.miratra.q.core.prop.@QPropDescB(
  key = "tooltip.enabled",
  def = true,
  needsRestart = false,
  desc = "This option allows to disable the multi-line tooltips."
) BooleanProperty {
}
