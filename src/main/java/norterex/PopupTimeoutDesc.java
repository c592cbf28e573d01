/*
 * Declares the integer preference toolbar.popupLongClickTimeout in milliseconds, limited to 100
 * through 10000, default 500, no restart needed.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class PopupTimeoutDesc extends com.miratra.q.core.prop.@QPropDescI(
		key = "toolbar.popupLongClickTimeout", min = 100, max = 10000, def = 500, needsRestart = false, desc = "" +
		"This is the time in ms necessary after having clicked the toolbar button until the popup shows up."
) IntProperty {
}
