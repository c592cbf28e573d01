/*
 * Boolean setting LabelRenderer reads once; when off, selected tree and table rows drop their
 * styled foreground colors.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(
   key = "ui.useColorsIfSelected",
   def = false,
   desc = "Determines whether items with colored text in tree and table controls should show the color when selected. Default is platform-specific."
)
final class ColorsIfSelectedProp extends BooleanProperty {
}
