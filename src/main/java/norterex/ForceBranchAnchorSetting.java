/*
 * Declares a boolean setting that defaults to true and applies without a restart. ResetToAction
 * reads it to choose the node key it reveals after a checkout and the anchor flag it passes along.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class ForceBranchAnchorSetting extends @QPropDescB(
    key = "log.checkout.forceSelectionOfBranchAnchor",
    def = true,
    needsRestart = false,
    desc = "By default, NorteRex will select the newly checked out branch in the *Branches* view. Set this option to `false` to prevent the selection (the branch will still be revealed in the graph)."
) BooleanProperty {
    ForceBranchAnchorSetting() {
    }
}
