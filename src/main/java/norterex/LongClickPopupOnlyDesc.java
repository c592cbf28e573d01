/*
 * Declares the boolean preference toolbar.longClickPopupOnly through the type annotation on its
 * superclass: default false, no restart needed, with its user-facing description inline.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class LongClickPopupOnlyDesc extends com.miratra.q.core.prop.@QPropDescB(
		key = "toolbar.longClickPopupOnly", def = false, needsRestart = false, desc = "" +
		"Clicking on a toolbar button with additional drop-down menu only should show the drop-down menu when clicking and " +
		"holding the mouse button for a moment. A short click on any part of the button will invoke the button's default action."
) BooleanProperty {
}
