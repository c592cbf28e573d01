/*
 * Boolean property, default false, that ConnectorSettings.fromProperties reads as
 * preserveUntilFork; a ConnectorColumns built with that flag lets several connectors share an end
 * node.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

final class PreserveUntilForkSetting extends @QPropDescB(
        key = "log.graph.preserveConnectorsUntilFork",
        desc = "Set to `true` to keep connectors alive down to the actual fork commit instead of trying to join to other existing connectors as soon as possible. This may result in graphs which are wider but may be easier to understand.",
        def = false,
        needsRestart = false
    ) BooleanProperty {
}
