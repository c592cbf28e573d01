/*
 * Declares a boolean setting, off by default. When it is on, filterDraggableObjects accepts every
 * branch row, not just the mergeable, head-only or important ones.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class AllowAllRefsDraggedProp
        extends @QPropDescB(key = "log.allowAllRefsToBeDragged", def = false, needsRestart = false, desc = "If `true`, all refs may be dragged, e.g. remote branches.") BooleanProperty {
}
