/*
 * Declares the integer setting "monospaceFont.size", limited to 5 to 40 with default 10.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class MonospaceFontSizeProp extends @QPropDescI(
  key = "monospaceFont.size", min = 5, max = 40, def = 10, desc = "The font size that should be used for monospace\\/fixed-width font."
) IntProperty {
}
