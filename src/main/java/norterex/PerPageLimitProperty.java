/*
 * Integer setting github.perPageLimit, default 100 and at most 1000, which the API client uses as
 * its list page size.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class PerPageLimitProperty extends com.miratra.q.core.prop.@QPropDescI(
		key = "github.perPageLimit",
		max = 1000,
		def = 100,
		needsRestart = false,
		desc = "The number of objects per page retrieved from the server"
) IntProperty {
}
