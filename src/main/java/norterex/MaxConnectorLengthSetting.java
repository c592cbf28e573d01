/*
 * Integer property, minimum 10, default 100, that ConnectorSettings.fromProperties reads and
 * getMaxConnectorLength returns as a long.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class MaxConnectorLengthSetting extends @QPropDescI(
        key = "log.graph.maxConnectorLength",
        min = 10,
        desc = "This system property specifies the maximum length a continuous connector in the Log may have; if the length would exceed this limit, NorteRex will use /arrows/.",
        def = 100,
        needsRestart = false
    ) IntProperty {
}
