/*
 * Declares an integer setting under key stash.perPageLimit, at most 1000, default 0, applied
 * without restart; its description treats 0 as the server's default.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class StashPerPageLimitProperty extends @QPropDescI(
        key = "stash.perPageLimit",
        max = 1000,
        def = 0,
        needsRestart = false,
        desc = "The number of objects per page retrieved from the server (0 denotes the server's default)."
) IntProperty {
}
