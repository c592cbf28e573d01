/*
 * Declares the integer property compare.innerlineChangeSmallIdenticalNeighbourhoodSize, default 2:
 * how many equal or changed blocks the small-area erasure considers.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

final class InnerlineNeighbourhoodSizeProp
		extends @QPropDescI(key = "compare.innerlineChangeSmallIdenticalNeighbourhoodSize",
				def = 2,
				desc = "The number of equal/changed blocks to consider to the small-area-erasure algorithm.") IntProperty {
}
