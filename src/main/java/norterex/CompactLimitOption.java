/*
 * Declares the integer tooltip setting, default 3 and minimum 1, that collapseText reads as the
 * line limit.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class CompactLimitOption extends com.miratra.q.core.prop.@QPropDescI(
  key = "tooltip.compactLineLimit",
  def = 3,
  min = 1,
  needsRestart = false,
  desc = "If a tooltip has more lines than this property defines, it will show by default only the first line and can be expanded by pressing F1."
) IntProperty {
}
