/*
 * Declares the integer percentage setting selection.backgroundColor.focused, capped at 100 with
 * default 25, entirely through annotation metadata on IntProperty.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class DpiScaleSetting extends @QPropDescI(
  key  = "selection.backgroundColor.focused",
  max  = 100,
  def  = 25,
  desc = "This percentage defines the weight of the normal background color (0) and the selection background color (100) to use for the default theme background selection color.") IntProperty {
}
