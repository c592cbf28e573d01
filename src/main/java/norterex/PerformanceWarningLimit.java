/*
 * Integer setting for the ref count above which the many-refs notification is shown; its range is
 * 100 to 100000, with a default of 3000.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

final class PerformanceWarningLimit
		extends com.miratra.q.core.prop.@QPropDescI(
			key = "branches.performanceWarningLimit",
			min = 100,
			max = 100000,
			def = 3000,
			desc = "If the ref count exceeds this limit a notification is shown about too many refs possibly causing performance problems."
		) IntProperty {}
