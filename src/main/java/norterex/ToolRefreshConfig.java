/*
 * Integer setting tools.refresh.waitTimeoutMs, defaulting to 60000, which CompareCoordinator reads
 * as its refresh wait timeout.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class ToolRefreshConfig
        extends com.miratra.q.core.prop.@QPropDescI(key = "tools.refresh.waitTimeoutMs", def = 60000, desc = "The maximum amount of time (in ms) to still wait for 'asynchronously' started tools before refreshing is invoked.") IntProperty {
}
