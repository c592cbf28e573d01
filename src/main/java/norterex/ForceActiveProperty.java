/*
 * Boolean setting, false by default, that AbstractWindow reads when opening a shell to decide
 * whether to force it active.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

@QPropDescB(key = "window.forceActive", def = false, needsRestart = false, desc = "Determines whether a new window should be forced to get activated. On " +
		"certain Linux systems this seems to be necessary, because otherwise it won't get activated automatically.",
		alternates = "forceActive.window")
final class ForceActiveProperty extends BooleanProperty {}
