/*
 * Declares the boolean setting "ui.fonts.useDefaultAsInfo", default false, which makes the info
 * font match the default font.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class UseDefaultInfoFontProp extends @QPropDescB(
  key = "ui.fonts.useDefaultAsInfo", def = false, desc = "By default, the info font is made a little bit smaller than the default system font. " +
                                                         "When set to `true`, the default font is also used as the info font."
) BooleanProperty {
}
