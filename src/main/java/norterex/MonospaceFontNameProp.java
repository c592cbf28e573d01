/*
 * Declares the string setting "monospaceFont.name" through the annotation on its supertype.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

final class MonospaceFontNameProp extends @QPropDescS(
  key = "monospaceFont.name", desc = "The font name that should be used for monospace\\/fixed-width font."
) StringProperty {
}
