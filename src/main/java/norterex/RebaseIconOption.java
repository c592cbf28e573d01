/*
 * Declares a boolean preference, false by default, that RebaseToolbarAction reads to decide
 * whether its icon follows the repository's rebasing state.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class RebaseIconOption
  extends @QPropDescB(key = "rebase.changeIconInRebasingState", def = false, desc = "Defines whether the Rebase toolbar button should change its look in rebasing state.") BooleanProperty {
}
