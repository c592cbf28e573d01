/*
 * Integer property, default 0 and no minimum, that ConnectorSettings.fromProperties reads as its
 * rectilinearity value.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class RectilinearitySetting extends @QPropDescI(
        key = "log.graph.rectilinearity",
        desc = "This system property affects how straight connectors will be (degree of \"bending\").",
        def = 0,
        needsRestart = false
    ) IntProperty {
}
