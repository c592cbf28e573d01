/*
 * Declares the integer property compare.innerlineChangeThresholdSmallIdenticalDifferent, default
 * 5: the minimum number of differing tokens around which small identical areas may be erased.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class InnerlineSmallDifferentMinProp
		extends @QPropDescI(key = "compare.innerlineChangeThresholdSmallIdenticalDifferent",
				def = 5,
				desc = "The minimum amount of different tokens which comprises a surrounding change in which small identical areas may be erased.") IntProperty {
}
