/*
 * Declares the integer property compare.innerlineChangeThresholdSmallIdenticalEqual, default 3:
 * the most equal tokens that may be merged into a larger surrounding change.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class InnerlineSmallEqualMaxProp
		extends @QPropDescI(key = "compare.innerlineChangeThresholdSmallIdenticalEqual",
				def = 3,
				desc = "The maximum amount of equal tokens which may be added to bigger, surrounding change.") IntProperty {
}
