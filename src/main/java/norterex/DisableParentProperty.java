/*
 * Boolean setting dialog.disableParent, default true, which BaseDialog reads once into
 * DISABLE_PARENT_WHILE_OPEN.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class DisableParentProperty
		extends com.miratra.q.core.prop.@QPropDescB(key = "dialog.disableParent", def = true, desc = "Determines whether the parent window is disabled while showing a modal dialog.") BooleanProperty
{}
