/*
 * Boolean property, default false, that ConnectorSettings.fromProperties reads as its
 * forkRightMost flag.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class ForkRightMostSetting extends @QPropDescB(
        key = "log.graph.forkRightMost",
        desc = "Set to `true` to have new connectors fork off to the very right of the Log graph.",
        def = false,
        needsRestart = false
    ) BooleanProperty {
}
