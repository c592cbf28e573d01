/*
 * Declares the boolean setting output.showOnlyIfViewInvisible, default true and needing no
 * restart, which handleResult reads.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class ShowOnlyIfInvisibleProperty
		extends @QPropDescB( key = "output.showOnlyIfViewInvisible", def = true, needsRestart = false, desc = "If `true` the output error dialog is shown only if the Output view is invisible." ) BooleanProperty {
}
