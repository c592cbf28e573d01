/*
 * Boolean setting, off by default and applied without restart, that lets Tab commit the completion
 * popup's selection.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class TabCompletesProperty extends @QPropDescB(key = "completionPopup.tabCompletes", def = false, needsRestart = false, desc = "If `true`, the completion popup also completes when pressing the tab key.") BooleanProperty {
}
