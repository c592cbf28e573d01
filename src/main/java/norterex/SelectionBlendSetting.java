/*
 * Declares the integer percentage setting selection.backgroundColor.unfocused, capped at 100 with
 * default 15, through annotation metadata on IntProperty.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class SelectionBlendSetting extends @QPropDescI(
  key  = "selection.backgroundColor.unfocused",
  max  = 100,
  def  = 15,
  desc = "This percentage defines the weight of the background color (0) and the foreground color (100) used for the default theme background selection color if unfocused.") IntProperty {
}
