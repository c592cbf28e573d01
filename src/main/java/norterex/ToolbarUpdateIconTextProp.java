/*
 * Boolean setting under key toolbar.updateIconText, default true, letting some toolbar buttons
 * change their text with repository state.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class ToolbarUpdateIconTextProp extends com.miratra.q.core.prop.@QPropDescB(key = "toolbar.updateIconText", def = true,
		desc = "If `true`, depending on the repository state, some toolbar buttons may change their text.") BooleanProperty{
}
