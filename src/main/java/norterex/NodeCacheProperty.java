/*
 * Declares the integer setting, default 0, that NodeCacheRegistry reads once to cap how many node
 * caches it keeps strongly referenced.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class NodeCacheProperty extends @QPropDescI(
    key = "nodecache.maxCachesToKeepInMemory",
    def = 0,
    desc = "Specifies the maximum number of node caches (used by Log-related operations) to keep in memory (`0` denotes no limit)\n\nUsually it will be fine to keep all node caches in memory as they do not consume a significant amount of RAM (compared to the rest of NorteRex). If you are working with multiple huge repositories, it may make sense to lower the limit."
) IntProperty {
}
