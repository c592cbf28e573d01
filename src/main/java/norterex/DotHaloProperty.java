/*
 * Boolean setting under key log.graph.drawDotHalo, default false, which DotStyle reads to decide
 * whether commit dots get a halo ring.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class DotHaloProperty extends com.miratra.q.core.prop.@QPropDescB(key = "log.graph.drawDotHalo", def = false, desc = "If set to `true` the log graph draws commit dots with a tiny halo using the background color.") BooleanProperty {
}
