/*
 * Declares a boolean setting, off by default and applied without restart. When it is on,
 * collectDropActions adds cherry-pick and rebase entries next to a move or squash prompt.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class AdvancedDropOpsProp
        extends @QPropDescB(key = "log.dragAndDrop.offerAdvancedOperationsForDropsOntoAncestors", def = false, needsRestart = false, desc = "If `true`, advanced operations (like Rebase) will be offered even when dragging commits(s) onto ancestors.") BooleanProperty {
}
