/*
 * Declares a boolean configuration property with a declared default of false; DefaultPathConverter
 * reads it to decide whether to map "~".
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class ExpandTildeOption extends @QPropDescB(
	key = "filePathMapper.expandTildeToHome",
	def = false,
	desc = "If `true`, the `~` will be expanded to the user's home directory."
) BooleanProperty {
}
