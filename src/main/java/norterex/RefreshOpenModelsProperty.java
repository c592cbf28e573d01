/*
 * Boolean setting, default false and needing no restart, for refreshing the working-tree state of
 * open but unselected repositories.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class RefreshOpenModelsProperty extends @QPropDescB(
    key = "log.wt.refreshOpenButUnselectedModels",
    def = false,
    needsRestart = false,
    desc = "Defines whether the working tree state of opened but not currently selected repositories should be updated in case of external file system changes."
) BooleanProperty {
}
